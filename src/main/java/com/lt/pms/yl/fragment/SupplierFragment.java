/*
 * Paged list of supplier entries whose kind comes from the menu id given to newInstance: "1"
 * parses the response as Goods, "2" as Seller. Pulling down resets mPageIndex to 1, and getData
 * replaces mDatas. Pulling up increments the page, and getMoreData appends to mDatas. Both send
 * the same getSupplierList request with stored credentials, and the hasnext flag decides whether
 * pull-up stays enabled. Tapping a row opens SupplierDetailActivity with the row's id, title and
 * the menu id.
 */
package com.lt.pms.yl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.SupplierDetailActivity;
import com.lt.pms.yl.adapter.SupplierAdapter;
import com.lt.pms.yl.model.BaseSupplier;
import com.lt.pms.yl.model.Goods;
import com.lt.pms.yl.model.Seller;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SupplierFragment extends BaseFragment {

    public static final String TAG = SupplierFragment.class.getSimpleName();

    //列表
    private PullToRefreshListView mListView;
    /**
     * Always receives the whole mDatas list through setData, never a single page.
     */
    private SupplierAdapter mAdapter;

    //页码
    private int mPageIndex = 1;

    // 数据
    private List<BaseSupplier> mDatas = new ArrayList<BaseSupplier>();

    // menu
    private String mMenuId;

    /**
     * Stores menuId in the arguments under "menu_id". onCreateView reads it back, so the fragment
     * must be built through this method or given that argument some other way.
     */
    public static Fragment newInstance(String menuId) {

        Fragment f = new SupplierFragment();

        Bundle b = new Bundle();
        b.putString("menu_id", menuId);
        f.setArguments(b);

        return f;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mMenuId = getArguments().getString("menu_id");

        View view = inflater.inflate(R.layout.supplier_fragment, container, false);
        initView(view);

        // The first page loads as soon as the views exist, with mPageIndex still 1.
        getData();

        return view;
    }

    private void initView(View view) {

        init(view);


        mListView = (PullToRefreshListView) view.findViewById(R.id.base_pull_list);
        // Inflated without a parent; the list shows it whenever the adapter is empty.
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.base_load_nodata_layout, null);
        mListView.setEmptyView(emptyView);
        mAdapter = new SupplierAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Pull-up increments the page before the request is sent, and getMoreData undoes that
        // increment if the request fails.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex++;
                getMoreData();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's click positions run one ahead of the adapter's indices, so one is
                // subtracted before the lookup.
                BaseSupplier bs = mAdapter.getItem(position - 1);
                Intent intent = new Intent(getActivity(), SupplierDetailActivity.class);
                intent.putExtra("id", bs.getId());
                intent.putExtra("title", bs.getTitle());
                intent.putExtra("menu_id", mMenuId);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads page mPageIndex and replaces mDatas with the parsed rows; for a menu id other than "1"
     * or "2", mDatas keeps its old contents. A hasnext of "1" enables both pull directions;
     * anything else leaves only pull-down. On failure, a list that already has rows just ends the
     * refresh, while an empty one shows the error view.
     */
    @Override
    protected void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getSupplierList");
        params.put("menu_id", mMenuId);
        params.put("pageindex", "" + mPageIndex);
        get(getActivity(), params, TAG, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                if (mMenuId.equals("1")) {
                    mDatas = Goods.parseJson(response);
                } else if (mMenuId.equals("2")) {
                    mDatas = Seller.parseJson(response);
                }


                mAdapter.setData(mDatas);

                if (response.optString("hasnext").equals("1")) {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                mListView.onRefreshComplete();

                showContent();

            }

            @Override
            public void onFailure(Exception e) {
                if (mDatas.size() > 0) {
                    mListView.onRefreshComplete();
                } else {
                    showError();
                }
            }
        });
    }

    /**
     * Fetches the page that onPullUpToRefresh just moved to and appends its rows to mDatas.
     * Example: after pulling up from page 1, mPageIndex is 2. If that request fails it drops back
     * to 1, so the next pull-up asks for page 2 again.
     */
    private void getMoreData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getSupplierList");
        params.put("menu_id", mMenuId);
        params.put("pageindex", "" + mPageIndex);
        get(getActivity(), params, TAG, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                if (mMenuId.equals("1")) {
                    mDatas.addAll(Goods.parseJson(response));
                } else if (mMenuId.equals("2")) {
                    mDatas.addAll(Seller.parseJson(response));
                }

                mAdapter.setData(mDatas);

                if (response.optString("hasnext").equals("1")) {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                mListView.onRefreshComplete();

            }

            @Override
            public void onFailure(Exception e) {
                mPageIndex--;
                mListView.onRefreshComplete();
            }
        });
    }

}
