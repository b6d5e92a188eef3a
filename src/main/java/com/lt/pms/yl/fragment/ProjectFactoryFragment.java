/*
 * Shows the paged project list for one project type. It first fills the list from the JSON
 * response cached by ProjectDao, then asks the server for page 1 only when the DAO says a refresh
 * is due and the cache produced no items. Pull-down reloads page 1 and replaces both the cache and
 * the list, while pull-up requests the next page and appends it. The refresh and loadMore flags,
 * set by the pull listener before getData runs, tell the shared callback whether to replace or
 * append and whether to roll back the page number on failure. Each response's hasnext field
 * decides whether pull-up stays enabled.
 */
package com.lt.pms.yl.fragment;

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
import com.lt.pms.yl.activity.ProjectCategoryActivity;
import com.lt.pms.yl.adapter.ProjectListAdapter;
import com.lt.pms.yl.db.ProjectDao;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.Project;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectFactoryFragment extends BaseFragment {
	/**
	 * Tags every request sent by getData so that onDestroy can cancel the pending ones.
	 */
	private final String TAG = ProjectFactoryFragment.class.getSimpleName();
	private PullToRefreshListView mListView;
	private ProjectListAdapter mAdapter;
	private TextView mNumTv;
	private List<Project> mList = new ArrayList<Project>();
	
	/**
	 * Type string taken from the fragment arguments; it is sent as the request's type parameter
	 * and used as the cache key in ProjectDao.
	 */
	private String mType;

	/**
	 * One-based page to request: reset to 1 on pull-down and after a cache load, raised on
	 * pull-up, and lowered again when a load-more request fails.
	 */
	private int mPageIndex = 1;
	private ProjectDao mPDao;
	/**
	 * 是否刷新
	 */
	private boolean refresh = false;
	/**
	 * 是否加载更多
	 */
	private boolean loadMore = false;
	/**
	 * 是否第一次显示页面
	 */
	private boolean isFirst = true;
	
	/**
	 * onCreateView reads the type back from the "type" argument, so instances must be built
	 * through this method.
	 */
	public static Fragment newFragment(String type) {
		Fragment fragment = new ProjectFactoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isFirst = true;
		mType = getArguments().getString("type");
		mPDao = new ProjectDao(getActivity());
		View view = inflater.inflate(R.layout.project_factory, container , false);
		initView(view);
		// Must run after initView, because it writes to mNumTv, mListView and mAdapter.
		getDBData();
		if(mPDao.shouldRefresh(mType)) {
			if(mList.size() > 0) {
				// When the cache already filled the list, the list is put into its refreshing
				// state instead of calling getData directly.
				mListView.setRefreshing(false);
			}else {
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
		mAdapter = new ProjectListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ProjectFactoryFragment.this.getActivity(), ProjectCategoryActivity.class);
				// The click position is one ahead of the index in mList, so one is subtracted;
				// position 1 opens mList.get(0).
				Project p = mList.get(position - 1);
				intent.putExtra("id", p.getId());
				intent.putExtra("name", p.getName());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_in, R.anim.staystill);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refresh = true;
				loadMore = false;
				mPageIndex = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh = false;
				loadMore = true;
				// The page is raised before the request is sent; onFailure lowers it again if this
				// load fails.
				mPageIndex++;
				getData();
			}
			
		});
		
	}
	
	protected void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getProjectList");
		params.put("type", "" + mType);
		params.put("pageindex", "" + mPageIndex);
		get(getActivity(), params, TAG, false, new VolleyHttpCallback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				String hasnext = response.optString("hasnext");
				String count = response.optString("count");
				
				if (!TextUtils.isEmpty(count))
					mNumTv.setText(String.format(
							getString(R.string.pms_project_num), count));
				// Any non-append load requests page 1, so the cache always holds a first-page
				// response, and the list is replaced instead of extended.
				if (!loadMore) {
					mPDao.deleteByType(mType);
					mPDao.saveData(response.toString(), mType);
					mList = Project.parse(response);
				}else {
					mList.addAll(Project.parse(response));
				}
				// The adapter receives the whole accumulated list each time, not just the new
				// page.
				mAdapter.addData(mList);
				mListView.onRefreshComplete();
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						String.format(getString(R.string.last_update), Utils.getCurrentTime()));
				// Pull-up is enabled only when hasnext is "1"; any other value, including a
				// missing field (optString gives ""), leaves pull-down only.
				if (hasnext.equals("1")) {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}else {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// showContent runs once, either here or in getDBData, which already cleared
				// isFirst when the cache had data.
				if (isFirst) {
					showContent();
					isFirst = false;
				}
			}
			
			@Override
			public void onFailure() {
				showToast(getString(R.string.network_exception));
				// Only the gesture in progress is unwound: for a load-more that moved from page 2
				// to 3, the page goes back to 2 so the next pull-up retries page 3.
				if (refresh) {
					mListView.onRefreshComplete();
					refresh = false;
				}else if(loadMore) {
					mListView.onRefreshComplete();
					loadMore = false;
					mPageIndex--;
				}
				if (isFirst) {
					showContent();
					isFirst = false;
				}
			}
		});
		
	}

	/**
	 * 从数据库获取数据
	 */
	private void getDBData() {
		// A null result means nothing is cached for this type, and the method leaves the list
		// empty; a JSON parse error is only printed and also leaves it empty.
		BaseDaoData bdd = mPDao.getDataByType(mType);
		try {
			if (bdd != null) {
				JSONObject obj = new JSONObject(bdd.getJson());
				String count = obj.optString("count");
				if (!TextUtils.isEmpty(count))
					mNumTv.setText(String.format(
							getString(R.string.pms_project_num), count));
				mList = Project.parse(obj);
				mPageIndex = 1;
				if (obj.optString("hasnext").equals("1")) {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}else {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// The label shows when the cached response was stored, not the current time.
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update), Utils.getTimeByString(bdd.getTime())));
				mAdapter.addData(mList);
				isFirst = false;
				showContent();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the requests still pending under TAG.
		cancelRequest(TAG);
	}
}
