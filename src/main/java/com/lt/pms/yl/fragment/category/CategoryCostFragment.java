/*
 * Shows one category's costs as a single unpaged pull-to-refresh list. onCreateView fills it from
 * the response cached in CategoryDao, then asks the server through getData when shouldRefresh
 * reports the cache as stale. Every successful response replaces both the list and the cached
 * entry. Pulling up does nothing, and a row opens CategoryDetailActivity only when it has content.
 * The isFirst flag limits showContent to one call per created view.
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

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.CategoryDetailActivity;
import com.lt.pms.yl.adapter.CategoryCostAdapter;
import com.lt.pms.yl.db.CategoryDao;
import com.lt.pms.yl.fragment.BaseFragment;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.Cost;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryCostFragment extends BaseFragment {

    private final String TAG = CategoryCostFragment.class.getSimpleName();

    private PullToRefreshListView mListView;
    private CategoryCostAdapter mAdapter;
    private List<Cost> mList = new ArrayList<Cost>();
    private String mId;
    private String mType;

    private CategoryDao mDao;
    /**
     * True until showContent has run for the current view; onCreateView resets it.
     */
    private boolean isFirst = true;

    public static Fragment newInstance(String id, String type) {
        Fragment f = new CategoryCostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("type", type);
        f.setArguments(bundle);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_cost, container, false);

        isFirst = true;
        mId = getArguments().getString("id");
        mType = getArguments().getString("type");

        mDao = new CategoryDao(getActivity());

        initView(view);
        getDBData();

        // A stale cache with rows only puts the list into its refreshing state. An empty or
        // unreadable cache calls getData, and showContent waits for its callback.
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
        mListView = (PullToRefreshListView) view.findViewById(R.id.base_pull_list);
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.base_load_nodata_layout, null);
        mListView.setEmptyView(emptyView);
        // Pulling up is turned off here because the response is never paged, which leaves the
        // pull-up handler below empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new CategoryCostAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter index is one less than the clicked position. Rows whose content is
                // empty or null open nothing.
                Cost cost = mAdapter.getItem(position - 1);
                if (!TextUtils.isEmpty(cost.getContent())) {
                    Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
                    intent.putExtra("data" , cost.getContent());
                    intent.putExtra("title" , cost.getTitle());
                    getActivity().startActivity(intent);
                }

            }
        });
    }


    @Override
    public void getData() {
        // No page index is sent; the whole cost list comes back in one response.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getProjectDetail");
        params.put("type", mType);
        params.put("id", mId);

        get(getActivity(), params, TAG, false, new VolleyHttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // The old entry is deleted before the new response is saved, so the next getDBData
                // reads only the latest copy.
                mDao.delete(mId, mType);
                mDao.saveData(mId, mType, response.toString());
                mList = Cost.parse(response);
                mAdapter.addData(mList);
                mListView.onRefreshComplete();
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update), Utils.getCurrentTime()));

                if (isFirst) {
                    showContent();
                    isFirst = false;
                }
            }


            @Override
            public void onFailure(Exception e) {
                // A toast is shown on every failure. The first load ends with showContent; later
                // failures only stop the refresh indicator and keep the rows already shown.
                showToast(getString(R.string.network_exception));
                if (isFirst) {
                    showContent();
                    isFirst = false;
                } else {
                    mListView.onRefreshComplete();
                }
            }
        });
    }

    private void getDBData() {

        // Returns without changes when nothing is cached. A cached string that isn't valid JSON is
        // logged and leaves mList empty.
        BaseDaoData bdd = mDao.getData(mId, mType);
        if (bdd != null) {
            try {
                JSONObject obj = new JSONObject(bdd.getJson());
                mList = Cost.parse(obj);
                mAdapter.addData(mList);
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update), Utils.getTimeByString(bdd.getTime())));
                // Cleared before showContent so the network callback that may follow doesn't show
                // the content again.
                isFirst = false;
                showContent();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request under TAG so its callback doesn't reach views that are gone.
        cancelRequest(TAG);
    }

}
