/*
 * Shows a paged, pull-to-refresh list of monthly entries for one id and type pair, and opens a
 * tapped entry's content in a detail screen. When the view is created it first restores the last
 * saved response for the pair from CategoryDao. It then asks the DAO whether a refresh is due: if
 * rows are on screen, the list is put into its refreshing state; if not, getData is called
 * directly. getData's callback either replaces the list and rewrites the cache, or appends a page,
 * and then uses the response's hasnext flag to decide whether pull-up stays enabled. A broadcast
 * with the monthly refresh action puts the list back into its refreshing state from outside.
 */
package com.lt.pms.yl.fragment.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.CategoryDetailActivity;
import com.lt.pms.yl.adapter.CategoryMonthlyAdapter;
import com.lt.pms.yl.db.CategoryDao;
import com.lt.pms.yl.fragment.BaseFragment;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.Monthly;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目子分类月报
 * 
 */
public class CategoryMonthlyFragment extends BaseFragment
{

    /**
     * Used as the request tag in getData and again in cancelRequest in onDestroy, so every request
     * this fragment starts can be cancelled together.
     */
    private final String TAG = CategoryMonthlyFragment.class.getSimpleName();

    private PullToRefreshListView mListView;

    private CategoryMonthlyAdapter mAdapter;

    /**
     * One-based page number sent as pageindex. It is reset to 1 on pull-down and on cache restore,
     * raised by one on pull-up, and lowered again when that pull-up fetch fails.
     */
    private int mPageIndex = 1;

    /**
     * These two flags record which gesture started the pending request. onSuccess uses loadMore to
     * choose between appending and replacing, and onFailure uses both flags to decide what to
     * undo; the first fetch after creation runs with both false.
     */
    private boolean refresh = false; // 刷新
    private boolean loadMore = false; // 加载更多

    private RefreshReceiver mReceiver; // 广播接收者

    /**
     * Rows shown in the list: replaced by the cache or by a page-1 result, and extended by each
     * loaded-more page.
     */
    private List<Monthly> mList = new ArrayList<Monthly>();

    /**
     * Together with mType, this is the key for the cached response and is sent with every request;
     * both are read from the arguments set by newInstance.
     */
    private String mId;

    private String mType;

    private CategoryDao mDao;

    /**
     * Stays true until content is first shown for the current view, so showContent runs once,
     * whichever of cache restore, success or failure comes first.
     */
    private boolean isFirst = true;

    /**
     * onCreateView reads "id" and "type" back from the arguments, so the fragment needs arguments
     * under these keys, as this factory sets them.
     */
    public static Fragment newInstance(String id, String type)
    {
        Fragment f = new CategoryMonthlyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Reset on each new view, so the first result shown in that view calls showContent again.
        isFirst = true;
        mId = getArguments().getString("id");
        mType = getArguments().getString("type");
        mDao = new CategoryDao(getActivity());
        View view = inflater.inflate(R.layout.category_monthly, container,
                false);
        initView(view);
        // Registered before any data loads, so a refresh broadcast received from now on restarts
        // loading.
        registerReceiver();
        // Must run after initView, because it sets modes, the label and the adapter data on
        // mListView.
        getDBData();
        if(mDao.shouldRefresh(mId, mType))
        {
            // With cached rows already visible, the list only enters its refreshing state. With
            // nothing to show, it fetches directly, and both flags are false, so the result
            // replaces the list.
            if(mList.size() > 0)
            {
                mListView.setRefreshing(false);
            }
            else
            {
                getData();
            }
        }
        
        return view;
    }

    private void registerReceiver()
    {
        // The receiver of an earlier view of this fragment is dropped before the new one.
        if (mReceiver != null)
        {
            getActivity().unregisterReceiver(mReceiver);
        }
        mReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lt.pms.yulin.monthly.refresh");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mReceiver != null)
        {
            // mReceiver is set in onCreateView, so it is normally present here; unregistering with
            // the same activity ends delivery of refresh broadcasts.
            getActivity().unregisterReceiver(mReceiver);
        }
        cancelRequest(TAG);
    }

    private void initView(View view)
    {
        init(view);
        mListView = (PullToRefreshListView) view
                .findViewById(R.id.base_pull_list);
        View emptyView = getActivity().getLayoutInflater().inflate(
                R.layout.base_load_nodata_layout, null);
        mListView.setEmptyView(emptyView);
        mAdapter = new CategoryMonthlyAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView)
            {
                refresh = true;
                loadMore = false;
                // Pull-down always restarts at page 1, so its result replaces the list and
                // rewrites the cache.
                mPageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView)
            {
                refresh = false;
                loadMore = true;
                // The page number rises before the request is sent. For example, going from 2 to 3
                // sends "3", and a failure puts it back to 2.
                mPageIndex++;
                getData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                Intent intent = new Intent(getActivity(),
                        CategoryDetailActivity.class);
                // The code reads adapter item position - 1 and so treats the list position as one
                // ahead of the adapter's: a tap reported at position 1 opens adapter item 0.
                intent.putExtra("data", mAdapter.getItem(position - 1)
                        .getContent());
                intent.putExtra("title", mAdapter.getItem(position - 1)
                        .getTime());
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void getData()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getProjectDetail2");
        // The page is sent as a decimal string, e.g. page 3 becomes "3".
        params.put("pageindex", mPageIndex + "");
        params.put("type", mType);
        params.put("id", mId);
        get(getActivity(), params, TAG, false, new VolleyHttpCallback()
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                // Only fetches that are not load-more, the first fetch included, replace the list
                // and the cache, so the cache holds just the first page.
                if (loadMore)
                {
                    mList.addAll(Monthly.parse(response));
                }
                else
                {
                    mList = Monthly.parse(response);
                    // The old cached entry for the pair is deleted before the raw response text is
                    // saved, and getDBData later parses that text the same way.
                    mDao.delete(mId, mType);
                    mDao.saveData(mId, mType, response.toString());
                }
                // optString returns an empty string when the key is missing, so a response without
                // hasnext counts as having no next page.
                String hasnext = response.optString("hasnext");
                mAdapter.addData(mList);

                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                mListView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(
                                String.format(
                                        getString(R.string.last_update),
                                        Utils.getCurrentTime()));
                // "1" enables pulling both ways; any other value leaves only pull-down, so no
                // further pages are asked for.
                if (hasnext.equals("1"))
                {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                else
                {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                if (isFirst)
                {
                    showContent();
                    isFirst = false;
                }
            }

            @Override
            public void onFailure()
            {
                showToast(getString(R.string.network_exception));
                // A failed pull-down only ends the animation. A failed pull-up also steps the page
                // back so the next pull-up asks for the same page again. The first fetch, with
                // both flags false, skips this block.
                if (refresh)
                {
                    refresh = false;
                    mListView.onRefreshComplete();

                }
                else if (loadMore)
                {
                    loadMore = false;
                    mPageIndex--;
                    mListView.onRefreshComplete();
                }
                if (isFirst)
                {
                    showContent();
                    isFirst = false;
                }

            }
        });
    }

    private void getDBData()
    {
        // Restores the list from the saved response, if one exists, before any network request.
        BaseDaoData bdd = mDao.getData(mId, mType);
        try
        {
            if (bdd != null)
            {
                JSONObject obj = new JSONObject(bdd.getJson());
                mList = Monthly.parse(obj);
                // The cache only ever holds a first-page response, so paging continues from page
                // 1.
                mPageIndex = 1;
                if (obj.optString("hasnext").equals("1"))
                {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                else
                {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // The label shows when the cached copy was saved, not the current time.
                mListView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(
                                String.format(getString(R.string.last_update),
                                        Utils.getTimeByString(bdd.getTime())));
                mAdapter.addData(mList);
                // Clearing isFirst here keeps a later network success from calling showContent a
                // second time.
                isFirst = false;
                showContent();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any broadcast with the monthly refresh action puts the list back into its refreshing state.
     */
    private class RefreshReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            mListView.setRefreshing(false);
        }
    }
}
