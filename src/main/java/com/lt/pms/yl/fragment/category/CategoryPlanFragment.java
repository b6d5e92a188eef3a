/*
 * Shows a two-level expandable list of plan groups and their children for one id and type pair,
 * cached in CategoryDao under that pair. On creation it restores the saved response, then asks the
 * DAO whether a refresh is due: with rows on screen the list enters its refreshing state,
 * otherwise getData is called. There is no paging: each successful fetch replaces both the list
 * and the cache, and pull-up does nothing. Tapping a child opens its note detail. The first tap
 * also registers a receiver for the note refresh action, which puts the list back into its
 * refreshing state.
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
import android.widget.ExpandableListView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.NoteDetailActivity;
import com.lt.pms.yl.adapter.CategoryPlanAdapter;
import com.lt.pms.yl.db.CategoryDao;
import com.lt.pms.yl.fragment.BaseFragment;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.Plan;
import com.lt.pms.yl.model.PlanChild;
import com.lt.pms.yl.ui.expandlistview.CustomExpandListView;
import com.lt.pms.yl.ui.pulltorefresh.ExpandablePullToRefreshListView;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目子分类计划
 * 
 */
public class CategoryPlanFragment extends BaseFragment
{

    private final String TAG = CategoryPlanFragment.class.getSimpleName();

    private ExpandablePullToRefreshListView mExpandListView;

    private CategoryPlanAdapter mAdapter;
    
    /**
     * The inner expandable list taken from mExpandListView. It holds the adapter and the
     * child-click listener, while the wrapper handles the pull gestures, the empty view and the
     * update label.
     */
    private ExpandableListView mListView;

    private String mId;

    private String mType;

    private List<Plan> mList = new ArrayList<Plan>();

    /**
     * Set by the first child tap, so later taps do not register another receiver.
     */
    private boolean isRegistered;

    /**
     * Stays null until a child is tapped, because registration happens only in the click handler.
     */
    private RefreshReceiver mReceiver;

    private CategoryDao mDao;

    private boolean isFirst = true;

    public static Fragment newInstance(String id, String type)
    {
        Fragment f = new CategoryPlanFragment();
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
        // Reset for each new view, so the first result in that view calls showContent.
        isFirst = true;
        mId = getArguments().getString("id");
        mType = getArguments().getString("type");
        mDao = new CategoryDao(getActivity());
        View view = inflater
                .inflate(R.layout.category_plan, container, false);
        initView(view);

        // Must run after initView, because it fills the adapter and sets the wrapper's label.
        getDBData();
        if (mDao.shouldRefresh(mId, mType))
        {
            // Cached rows stay visible while the list enters its refreshing state; an empty list
            // is fetched directly.
            if (mList.size() > 0)
            {
                mExpandListView.setRefreshing(false);
            }
            else
            {
                getData();
            }
        }

        return view;
    }

    private void initView(View view)
    {
        init(view);
        mExpandListView = (ExpandablePullToRefreshListView) view
                .findViewById(R.id.expand_listview);
        View emptyView = getActivity().getLayoutInflater().inflate(
                R.layout.base_load_nodata_layout, null);
        mExpandListView.setEmptyView(emptyView);
        
        // The adapter and click listener go on this inner view, not on the pull-to-refresh
        // wrapper.
        mListView = mExpandListView.getExpandableListView();
        mAdapter = new CategoryPlanAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id)
            {
                // Group and child positions from the listener are used as they are, with no
                // offset.
                PlanChild pc = mAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(getActivity(),
                        NoteDetailActivity.class);
                intent.putExtra("title", pc.getName());
                intent.putExtra("id", pc.getId());
                startActivity(intent);
                // The receiver is registered after the detail screen starts and stays registered
                // until onDestroy.
                if (!isRegistered)
                {
                    registerReceiver();
                }
                // Returning false leaves the click marked as not handled.
                return false;
                
            }
        });
        mExpandListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<CustomExpandListView>(){

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<CustomExpandListView> refreshView)
            {
                // Pull-down reloads the whole plan. The request carries no page number, and the
                // result replaces the list.
                getData();
                
            }

            // Left empty, so a pull-up gesture loads nothing.
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<CustomExpandListView> refreshView)
            {
                
            }

        });
    }

    // 注册广播接收者
    private void registerReceiver()
    {
        isRegistered = true;
        mReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lt.pms.yulin.note.refresh");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters only when a child tap registered the receiver; otherwise mReceiver is still
        // null.
        if (mReceiver != null)
        {
            getActivity().unregisterReceiver(mReceiver);
        }
        cancelRequest(TAG);
    }

    @Override
    public void getData()
    {
        // Unlike the paged lists, these parameters have no pageindex.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getProjectDetail");
        params.put("type", mType);
        params.put("id", mId);
        get(getActivity(), params, TAG, false, new VolleyHttpCallback()
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                // Every success deletes the pair's cached entry and saves the new raw response,
                // which getDBData later parses with Plan.parse.
                mDao.delete(mId, mType);
                mDao.saveData(mId, mType, response.toString());
                mList = Plan.parse(response);
                // The parsed result is handed to the adapter as the whole data set, because this
                // list has no load-more mode.
                mAdapter.addData(mList);

                mExpandListView.onRefreshComplete();
                mExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        String.format(getString(R.string.last_update),
                                Utils.getCurrentTime()));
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
                // On the first load of a view this shows the content; on later loads it only ends
                // the refresh animation.
                if (isFirst)
                {
                    showContent();
                    isFirst = false;
                }
                else
                {
                    mExpandListView.onRefreshComplete();
                }
            }
        });
    }

    private void getDBData()
    {
        // Restores the saved response for the pair, if one exists, before any network request.
        BaseDaoData bdd = mDao.getData(mId, mType);
        if (bdd != null)
        {
            try
            {
                JSONObject obj = new JSONObject(bdd.getJson());
                mList = Plan.parse(obj);
                
                mAdapter.addData(mList);
                mExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        String.format(getString(R.string.last_update),
                                Utils.getTimeByString(bdd.getTime())));
                // Clearing isFirst here keeps a later network success from calling showContent
                // again.
                isFirst = false;
                showContent();
            }
            catch (JSONException e)
            {
                // If the stored text does not parse, mList keeps its earlier contents, and the
                // label stays unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Any broadcast with the note refresh action puts the expandable list back into its refreshing
     * state.
     */
    private class RefreshReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            mExpandListView.setRefreshing(false);
        }
    }
}
