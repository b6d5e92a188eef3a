/*
 * Shows one category's contracts as a paged pull-to-refresh list with a header of contract totals.
 * onCreateView first fills the list and header from the response cached in CategoryDao, then asks
 * the server through getData when shouldRefresh says the cache is stale. Pulling down reloads page
 * 1, updates the header and replaces the cache; pulling up appends the next page. Each response's
 * "hasnext" decides whether pulling up stays enabled. The isFirst flag keeps showContent to one
 * call per created view, whether the cache or the first callback gets there first.
 */
package com.lt.pms.yl.fragment.category;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.CategoryDetailActivity;
import com.lt.pms.yl.adapter.CategoryContractAdapter;
import com.lt.pms.yl.db.CategoryDao;
import com.lt.pms.yl.fragment.BaseFragment;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.Contract;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryContractFragment extends BaseFragment {

    private final String TAG = CategoryContractFragment.class.getSimpleName();

    private PullToRefreshListView mListView;
    private CategoryContractAdapter mAdapter;
    /**
     * One-based page number sent as "pageindex". Pull-down resets it to 1, pull-up adds one, and a
     * failed pull-up takes the added one back.
     */
    private int mPageIndex = 1;
    /**
     * Tells onFailure which pull started the request. When both flags are false, as on the first
     * load from onCreateView, onSuccess takes the replace path.
     */
    private boolean refresh = false;
    /**
     * Chooses append over replace in onSuccess and undo of the page step in onFailure.
     */
    private boolean loadMore = false;

    private List<Contract> mList = new ArrayList<Contract>();

    private String mId;
    private String mType;

    /**
     * True until the cache or a callback has called showContent; reset in onCreateView so each new
     * view shows its content once.
     */
    private boolean isFirst = true;

    private CategoryDao mDao;

    private TextView mNumTv;

    /**
     * Packs id and type into the arguments, where onCreateView reads them back to key both the
     * cache and the request.
     */
    public static Fragment newInstance(String id, String type) {
        Fragment f = new CategoryContractFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("type", type);
        f.setArguments(bundle);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isFirst = true;
        mId = getArguments().getString("id");
        mType = getArguments().getString("type");

        mDao = new CategoryDao(getActivity());

        View view = inflater.inflate(R.layout.category_contract, container, false);
        initView(view);

        getDBData();

        // With cached rows already shown, the list is put into its refreshing state instead of
        // calling getData directly. With nothing cached, getData runs and showContent waits for
        // its callback.
        if (mDao.shouldRefresh(mId, mType)) {
            if (mList.size() > 0) {
                mListView.setRefreshing(false);
            } else {
                getData();
            }
        }
        return view;
    }

    private void initView(View view) {
        init(view);
        mNumTv = (TextView) view.findViewById(R.id.num_tv);

        mListView = (PullToRefreshListView) view.findViewById(R.id.base_pull_list);
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.base_load_nodata_layout, null);
        mListView.setEmptyView(emptyView);
        mAdapter = new CategoryContractAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh = true;
                loadMore = false;
                mPageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh = false;
                loadMore = true;
                mPageIndex++;
                getData();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
                // The adapter index is one less than the clicked position, so the first contract
                // sits at position 1.
                intent.putExtra("data" , mAdapter.getItem(position - 1).getContent());
                intent.putExtra("title" , mAdapter.getItem(position - 1).getName());
                getActivity().startActivity(intent);
            }
        });

    }


    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getProjectDetail");
        params.put("pageindex", mPageIndex + "");
        params.put("type", mType);
        params.put("id", mId);

        get(getActivity(), params, TAG, false, new VolleyHttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {

                // Only non-append responses are cached, so the cache always holds page 1 and
                // getDBData can reset the page to 1.
                if (loadMore) {
                    mList.addAll(Contract.parse(response));
                } else {
                    updateTop(response);
                    mList = Contract.parse(response);
                    // The old entry is deleted before saving, leaving one cached response per id
                    // and type.
                    mDao.delete(mId, mType);
                    mDao.saveData(mId, mType, response.toString());
                }
                // "1" means more pages can be loaded
                final String hasnext = response.optString("hasnext");

                // The whole accumulated list is passed on every response, not just the new page.
                mAdapter.addData(mList);
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update), Utils.getCurrentTime()));

                // A missing "hasnext" reads as an empty string and selects PULL_FROM_START, which
                // turns pulling up off.
                if (hasnext.equals("1")) {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                if (isFirst) {
                    showContent();
                    isFirst = false;
                }
            }


            @Override
            public void onFailure() {
                // On the first automatic load both flags are false, so neither branch runs and
                // only showContent below ends the loading state.
                if (refresh) {
                    refresh = false;
                    mListView.onRefreshComplete();
                } else if (loadMore) {
                    loadMore = false;
                    // Undoes the increment from onPullUpToRefresh so the next pull-up asks for the
                    // same page again, e.g. a failed page 3 leaves the index at 2 and the retry
                    // sends 3.
                    mPageIndex--;
                    mListView.onRefreshComplete();
                }
                if (isFirst) {
                    showContent();
                    isFirst = false;
                }
            }
        });
    }

    private void getDBData() {

        // When the cached JSON doesn't parse, the stack trace is printed and mList stays empty.
        // onCreateView then calls getData if a refresh is due.
        BaseDaoData bdd = mDao.getData(mId, mType);
        try {
            if (bdd != null) {
                JSONObject obj = new JSONObject(bdd.getJson());
                mList = Contract.parse(obj);
                mPageIndex = 1;

                final String hasnext = obj.optString("hasnext");
                if (hasnext.equals("1")) {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update), Utils.getTimeByString(bdd.getTime())));

                mAdapter.addData(mList);
                updateTop(obj);
                // Cleared before showContent so a later network callback doesn't call showContent
                // a second time.
                isFirst = false;
                showContent();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateTop(JSONObject json) {

        String totalPrice = json.optString("totalhtj"); // 合同价
        String totalPaiedPrice = json.optString("totalhtzj"); // 合同已支付总计

        // Empty or missing totals become "0" so Float.parseFloat gets a number. With totalhtj
        // "1200.5" and no totalhtzj, the header is formatted with 1200.5 and 0.0.
        if (TextUtils.isEmpty(totalPrice)) {
            totalPrice = "0";
        }
        if (TextUtils.isEmpty(totalPaiedPrice)) {
            totalPaiedPrice = "0";
        }

        mNumTv.setText(String.format(getString(R.string.pms_contract_price), Float.parseFloat(totalPrice), Float.parseFloat(totalPaiedPrice)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight under the TAG that getData passes to get, so no
        // callback touches the destroyed views.
        cancelRequest(TAG);
    }

}
