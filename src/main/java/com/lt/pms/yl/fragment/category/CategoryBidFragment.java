/*
 * Shows a paged, pull-to-refresh list of bids for one category id and type, backed by a local
 * cache. onCreateView first fills the list from the cached JSON held by CategoryDao, then goes to
 * the server when the DAO says the cache is due for refresh. The pull listeners set the refresh or
 * loadMore flag and mPageIndex before calling getData. Its callback reads those flags to decide
 * whether to replace or append rows, re-cache the response, or roll back a failed page.
 */
package com.lt.pms.yl.fragment.category;

import android.content.Intent;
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
import com.lt.pms.yl.adapter.CategoryBidAdapter;
import com.lt.pms.yl.db.CategoryDao;
import com.lt.pms.yl.fragment.BaseFragment;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.Bid;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryBidFragment extends BaseFragment {
	private final String TAG = CategoryBidFragment.class.getSimpleName();
	private PullToRefreshListView mListView;
	private CategoryBidAdapter mAdapter;

	private int mPageIndex = 1;
	private boolean refresh = false;
	private boolean loadMore = false;
	private List<Bid> mList = new ArrayList<Bid>();
	// 是否第一次加载
	private boolean isFirst = true;
	private CategoryDao mDao;
	private String mId;
	private String mType;

	/**
	 * onCreateView reads "id" and "type" back from these arguments, so instances must come from
	 * here.
	 */
	public static Fragment newInstance(String id, String type) {
		Fragment f = new CategoryBidFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("type", type);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isFirst = true;
		mId = getArguments().getString("id");
		mType = getArguments().getString("type");
		mDao = new CategoryDao(getActivity());
		View view = inflater.inflate(R.layout.category_bid, container, false);
		initView(view);
		// getDBData runs after initView because it sets the mode and label on mListView and fills
		// mAdapter.
		getDBData();
		// With cached rows already showing, the list is put into its refreshing state; with
		// nothing cached, the data is fetched outright.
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
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.base_pull_list);
		View emptyView = getActivity().getLayoutInflater().inflate(
				R.layout.base_load_nodata_layout, null);
		mListView.setEmptyView(emptyView);
		mAdapter = new CategoryBidAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refresh = true;
						loadMore = false;
						mPageIndex = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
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
				// The list position is one past the adapter index because the pull-to-refresh
				// header takes position 0, so tapping position 1 opens item 0.
				intent.putExtra("data", mAdapter.getItem(position - 1)
						.getContent());
				intent.putExtra("title", mAdapter.getItem(position - 1)
						.getName());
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
				// A pull-up page is appended to the held rows; any other response replaces them
				// and overwrites the cached copy for this id and type.
				if (loadMore) {
					mList.addAll(Bid.parse(response));
				} else {
					mList = Bid.parse(response);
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
				// Only a hasnext of "1" enables pull-up paging; any other value, or a missing key,
				// allows pull-down only.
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
				// A failed pull-up steps mPageIndex back: if page 2 fails, the index returns to 1,
				// and the next pull-up asks for page 2 again.
				if (refresh) {
					refresh = false;
					mListView.onRefreshComplete();
					showToast(getString(R.string.network_exception));
				} else if (loadMore) {
					loadMore = false;
					mPageIndex--;
					mListView.onRefreshComplete();
					showToast(getString(R.string.network_exception));
				}
				// Content is still hidden only if neither the cache nor an earlier response showed
				// it, so it is revealed even on failure.
				if (isFirst) {
					showContent();
					isFirst = false;
				}
			}
		});
	}

	/**
	 * Restores the cached response as page 1. Clearing isFirst keeps the first network reply from
	 * calling showContent again. A JSONException leaves mList empty, so onCreateView fetches from
	 * the network when a refresh is due.
	 */
	private void getDBData() {
		BaseDaoData bdd = mDao.getData(mId, mType);
		try {
			if (bdd != null) {
				JSONObject obj = new JSONObject(bdd.getJson());
				mList = Bid.parse(obj);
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
		// Drops any request still queued under TAG so its callback does not run against a
		// destroyed fragment.
		cancelRequest(TAG);
	}
}
