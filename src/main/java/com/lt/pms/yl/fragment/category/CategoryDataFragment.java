/*
 * Shows one category's data entries in a grouped, expandable pull-to-refresh list. onCreateView
 * fills it from the response cached in CategoryDao, then asks the server through getData when
 * shouldRefresh reports the cache as stale. Every successful response replaces the list and the
 * cache. A receiver registered on the activity listens for the "com.lt.pms.yulin.data.refresh"
 * action and puts the list into its refreshing state, as the stale-cache path does. Tapping a
 * child opens DataDetailActivity with that child's subgroup id and title plus this fragment's
 * type.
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
import com.lt.pms.yl.activity.DataDetailActivity;
import com.lt.pms.yl.adapter.CategoryDataAdapter;
import com.lt.pms.yl.db.CategoryDao;
import com.lt.pms.yl.fragment.BaseFragment;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.Data;
import com.lt.pms.yl.ui.expandlistview.CustomExpandListView;
import com.lt.pms.yl.ui.pulltorefresh.ExpandablePullToRefreshListView;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDataFragment extends BaseFragment {

    private final String TAG = CategoryDataFragment.class.getSimpleName();

    private ExpandablePullToRefreshListView mExpandListView;
    /**
     * The expandable list inside the pull-to-refresh wrapper. The adapter and the child-click
     * listener are set on it, while refresh state and labels go through mExpandListView.
     */
    private ExpandableListView mListView;
    private CategoryDataAdapter mAdapter;
    protected List<Data> mList = new ArrayList<Data>();
    private String mId;
    private String mType;

    private CategoryDao mDao;
    private boolean isFirst = true;
    /**
     * Kept so the receiver can be unregistered from the activity, which outlives this fragment's
     * views.
     */
    private RefreshReceiver mReceiver;

    public static Fragment newInstance(String id, String type) {
        Fragment f = new CategoryDataFragment();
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

        View view = inflater.inflate(R.layout.category_data, container, false);
        initView(view);
        registerReceiver();

        getDBData();

        // A stale cache with rows only starts the refreshing state. An empty or unreadable cache
        // calls getData, and showContent waits for its callback.
        if (mDao.shouldRefresh(mId, mType)) {
            if (mList.size() > 0) {
                mExpandListView.setRefreshing(false);
            } else {
                getData();
            }
        }

        return view;
    }

    private void registerReceiver() {
        // The receiver of an earlier view of this fragment is dropped before the new one.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        mReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lt.pms.yulin.data.refresh");
        // Registered on the activity rather than the view, so it stays active until onDestroy or
        // the next onCreateView removes it.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mReceiver is null when no view was ever created, and the activity must not be asked to
        // unregister a receiver it never registered.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        cancelRequest(TAG);
    }

    private void initView(View view) {
        init(view);
        mExpandListView = (ExpandablePullToRefreshListView) view.findViewById(R.id.expand_listview);
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.base_load_nodata_layout, null);
        mExpandListView.setEmptyView(emptyView);
        mListView = mExpandListView.getExpandableListView();
        mAdapter = new CategoryDataAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                
                Intent intent = new Intent(getActivity(), DataDetailActivity.class);
                // Uses the group and child positions directly, with no offset, unlike the flat
                // lists.
                intent.putExtra("id", mAdapter.getChild(groupPosition, childPosition).getSubgroupid());
                intent.putExtra("title", mAdapter.getChild(groupPosition, childPosition).getTitle());
                intent.putExtra("type", mType);
                getActivity().startActivity(intent);
                // Returning false does not mark the click as handled.
                return false;
            }
        });

        mExpandListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<CustomExpandListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CustomExpandListView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CustomExpandListView> refreshView) {
            }
        });
    }


    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getProjectDetail");
        params.put("type", mType);
        params.put("id", mId);

        get(getActivity(), params, TAG, false, new VolleyHttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                mDao.delete(mId, mType);
                mDao.saveData(mId, mType, response.toString());
                // Each response replaces the whole group list; nothing is appended.
                mList = Data.parse(response);
                mAdapter.addData(mList);
                mExpandListView.onRefreshComplete();
                mExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update), Utils.getCurrentTime()));
                
                if (isFirst) {
                    showContent();
                    isFirst = false;
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A toast is shown on every failure. Only later loads need the refresh indicator
                // stopped; the first load ends with showContent.
                showToast(getString(R.string.network_exception));
                if (isFirst) {
                    showContent();
                    isFirst = false;
                } else {
                    mExpandListView.onRefreshComplete();
                }
            }
        });
    }

    private void getDBData() {

        // Returns without changes when nothing is cached. Unparseable JSON is logged and leaves
        // mList empty, so onCreateView may call getData.
        BaseDaoData bdd = mDao.getData(mId, mType);
        if (bdd != null) {
            try {
                JSONObject obj = new JSONObject(bdd.getJson());
                mList = Data.parse(obj);
                mAdapter.addData(mList);
                mExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update), Utils.getTimeByString(bdd.getTime())));
                // Cleared before showContent so the first network callback skips showContent.
                isFirst = false;
                showContent();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any broadcast matching the filter starts the list's refreshing state, so another screen can
     * ask this list to reload without holding a reference to the fragment.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mExpandListView.setRefreshing(false);
        }
    }
}
