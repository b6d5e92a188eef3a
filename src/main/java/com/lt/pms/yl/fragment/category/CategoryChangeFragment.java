/*
 * Shows a paged, pull-to-refresh list of change records for one category id and type, plus a
 * header with their total price, backed by a local cache. onCreateView loads the cached response,
 * registers a broadcast receiver, and then calls getData if CategoryDao reports that a refresh is
 * due. Pull-down and pull-up set the refresh or loadMore flag and mPageIndex before getData runs.
 * Its callback uses these flags to replace or append rows, refresh the total only on a replacing
 * load, and undo a failed page step. An external broadcast can also trigger the refreshing state.
 */
package com.lt.pms.yl.fragment.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lt.pms.yl.adapter.CategoryChangeAdapter;
import com.lt.pms.yl.db.CategoryDao;
import com.lt.pms.yl.fragment.BaseFragment;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.Change;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryChangeFragment extends BaseFragment {
	private final String TAG = CategoryChangeFragment.class.getSimpleName();
	private PullToRefreshListView mListView;
	private CategoryChangeAdapter mAdapter;
	private int mPageIndex = 1;
	private boolean refresh = false;
	private boolean loadMore = false;
	private List<Change> mList = new ArrayList<Change>();
	/**
	 * Header text holding the formatted totalprice from the latest replacing or cached response.
	 */
	private TextView mNumTv;
	// 是否第一次加载
	private boolean isFirst = true;
	private CategoryDao mDao;
	private String mId;
	private String mType;

	public static Fragment newInstance(String id, String type) {
		Fragment f = new CategoryChangeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("type", type);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_change, container, false);
		isFirst = true;
		mId = getArguments().getString("id");
		mType = getArguments().getString("type");
		mDao = new CategoryDao(getActivity());
		initView(view);
		// The receiver lives from here until the view is rebuilt or onDestroy unregisters it.
		registerReceiver();
		// Must follow initView, since restoring the cache writes to mListView, mAdapter and
		// mNumTv.
		getDBData();
		// Cached rows stay visible while the list enters its refreshing state; an empty cache
		// leads straight to a network load.
		if (mDao.shouldRefresh(mId, mType)) {
			if (mList.size() > 0) {
				mListView.setRefreshing(false);
			} else {
				getData();
			}
		}
		return view;
	}

	private RefreshReceiver mReceiver;

	private void registerReceiver() {
		// The receiver of an earlier view of this fragment is dropped before the new one.
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		mReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action reaches RefreshReceiver, which puts the list into its
		// refreshing state.
		filter.addAction("com.lt.pms.yulin.change.refresh");
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only unregisters when a receiver was registered, because unregisterReceiver throws for a
		// receiver that was never registered.
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		cancelRequest(TAG);
	}

	private void initView(View view) {
		init(view);
		mNumTv = (TextView) view.findViewById(R.id.num_tv);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.base_pull_list);
		View emptyView = getActivity().getLayoutInflater().inflate(
				R.layout.base_load_nodata_layout, null);
		mListView.setEmptyView(emptyView);
		mAdapter = new CategoryChangeAdapter(getActivity());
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						CategoryDetailActivity.class);
				// The header row occupies list position 0, so the adapter is indexed at position -
				// 1; the item's code becomes the detail title.
				intent.putExtra("data", mAdapter.getItem(position - 1)
						.getContent());
				intent.putExtra("title", mAdapter.getItem(position - 1)
						.getCode());
				startActivity(intent);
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
				// Appended pages keep the existing total. A replacing load rewrites the total, the
				// rows and the cached JSON for this id and type.
				if (loadMore) {
					mList.addAll(Change.parse(response));
				} else {
					updateTop(response);
					mList = Change.parse(response);
					mDao.delete(mId, mType);
					mDao.saveData(mId, mType, response.toString());
				}
				String hasnext = response.optString("hasnext");
				mAdapter.addData(mList);
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						String.format(getString(R.string.last_update),
								Utils.getCurrentTime()));
				// A hasnext of "1" keeps pull-up paging available; any other value, including
				// absence, restricts the list to pull-down.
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
				// This failure path only ends the refresh animation and shows no toast; the first
				// load with neither flag set just reveals the content.
				if (refresh) {
					refresh = false;
					mListView.onRefreshComplete();
				} else if (loadMore) {
					loadMore = false;
					// Rolls mPageIndex back so the same page is requested again: a failed page 3
					// returns the index to 2.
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

	/**
	 * Rebuilds rows, paging mode, the last-updated label and the total from the stored JSON, with
	 * the label taken from the time it was saved. mPageIndex is set back to 1 because the cache
	 * holds a replacing load. A JSONException leaves the list empty, so onCreateView fetches when
	 * a refresh is due.
	 */
	private void getDBData() {
		BaseDaoData bdd = mDao.getData(mId, mType);
		try {
			if (bdd != null) {
				JSONObject obj = new JSONObject(bdd.getJson());
				mList = Change.parse(obj);
				mPageIndex = 1;
				if (obj.optString("hasnext").equals("1")) {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						String.format(getString(R.string.last_update),
								Utils.getTimeByString(bdd.getTime())));
				mAdapter.addData(mList);
				updateTop(obj);
				isFirst = false;
				showContent();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or empty totalprice shows as 0; "1250.5" is parsed to 1250.5f and passed to the
	 * pms_change_totalprice format. A non-numeric value makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	private void updateTop(JSONObject json) {
		String price = json.optString("totalprice");
		if (TextUtils.isEmpty(price)) {
			price = "0";
		}
		mNumTv.setText(String.format(
				getString(R.string.pms_change_totalprice),
				Float.parseFloat(price)));
	}

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mListView.setRefreshing(false);
		}
	}
}
