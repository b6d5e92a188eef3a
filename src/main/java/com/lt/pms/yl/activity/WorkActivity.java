/*
 * Shows the paged work list, first from the JSON cached by the DAO and then from the server. When
 * the DAO reports that a refresh is due, it starts the pull-down spinner if cached rows exist, or
 * calls getData directly if none do. Pull-down resets to page 1 and replaces both the list and the
 * cache, while pull-up fetches the next page and appends it in memory. The response's hasnext flag
 * decides whether pull-up is enabled, and its type string is passed on to the detail screen.
 */
package com.lt.pms.yl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.adapter.WorkListAdapter;
import com.lt.pms.yl.db.WorkDao;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.Work;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase.Mode;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkActivity extends BaseActivity {

	private final String TAG = WorkActivity.class.getSimpleName();
	private WorkDao mDao;
	private WorkListAdapter mAdapter;
	/**
	 * 1-based page number sent as pageindex. It is reset to 1 on pull-down, incremented on
	 * pull-up, and rolled back if that page fails.
	 */
	private int mPageIndex = 1;
	private PullToRefreshListView mListView;
	/**
	 * refresh and loadMore tell the shared callbacks which gesture started the request; both false
	 * means the initial load from onCreate.
	 */
	private boolean refresh = false;
	private boolean loadMore = false;
	private List<Work> mList = new ArrayList<Work>();
	private String mType;
	/**
	 * True until content is first shown. getDBData clears it when a cache exists, so later
	 * callbacks skip showContent.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work);
		mDao = new WorkDao(this);
		initTitleLayout(getString(R.string.pms_work_title));
		initView();
		// The cache is read before the refresh check so that mList.size() shows whether any rows
		// are already on screen.
		getDBData(); // 加载本地数据
		if (mDao.shouldRefresh()) {
			if (mList.size() > 0) {
				mListView.setRefreshing(false);
			} else
				getData();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		init();
		mListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		View emptyView = getLayoutInflater().inflate(R.layout.base_load_nodata_layout, null);
		mListView.setEmptyView(emptyView);
		mAdapter = new WorkListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is shifted down by one before the adapter lookup, so tapping
				// position 1 reads adapter item 0.
				Work work = mAdapter.getItem(position - 1);
				Intent intent = new Intent(WorkActivity.this, WorkDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", work);
				intent.putExtras(bundle);
				intent.putExtra("type", mType);
				startActivity(intent);
				// An unread work ("0") is set to "1" in memory after the detail screen starts, and
				// the row redraws as read. The status must not be null here.
				if (work.getStatus().equals("0")) {
					work.setStatus("1");
					mAdapter.notifyDataSetChanged();
				}
			}
		});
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
				// Pull-up asks for the following page, so page 2 becomes 3. onFailure undoes this
				// step.
				mPageIndex++;
				getData();
			}
		});
	}

	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getWorkList");
		params.put("pageindex", "" + mPageIndex);
		get(this, params, TAG, false, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				String hasnext = response.optString("hasnext");
				mType = response.optString("type");
				// Only page 1 replaces the list and the cache. The cache therefore holds the
				// latest first-page response, and later pages exist only in memory.
				if (loadMore) {
					mList.addAll(Work.parse(response));
				} else {
					mDao.delete();
					mList = Work.parse(response);
					mDao.saveData(response.toString());
				}
				// The whole accumulated list is passed to the adapter, not just the page that was
				// received.
				mAdapter.addData(mList);
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						String.format(getString(R.string.last_update), Utils.getCurrentTime()));
				// hasnext "1" enables both pull directions. Any other value, including a missing
				// key (optString returns ""), allows only pull-down.
				if (hasnext.equals("1")) {
					mListView.setMode(Mode.BOTH);
				} else {
					mListView.setMode(Mode.PULL_FROM_START);
				}
				if (isFirst) {
					showContent();
					isFirst = false;
				}
			}

			@Override
			public void onFailure() {
				if (refresh) {
					refresh = false;
					mListView.onRefreshComplete();
					showToast(getString(R.string.network_exception));
				} else if (loadMore) {
					loadMore = false;
					// A failed page is undone. For example, a failure on page 3 returns mPageIndex
					// to 2, so the next pull-up asks for 3 again.
					mPageIndex--;
					mListView.onRefreshComplete();
					showToast(getString(R.string.network_exception));
				}
				// The first load leaves the loading state even on failure, so the empty view can
				// appear.
				if (isFirst) {
					showContent();
					isFirst = false;
				}
			}
		});
	}

	/**
	 * 得到本地的Work数据
	 */
	private void getDBData() {
		// With no cache this does nothing. Cached text that is not valid JSON is only logged and
		// leaves the list empty.
		BaseDaoData bdd = mDao.getData();
		try {
			if (bdd != null) {
				JSONObject obj = new JSONObject(bdd.getJson());
				mType = obj.optString("type");
				if (obj.optString("hasnext").equals("1")) {
					mListView.setMode(Mode.BOTH);
				} else {
					mListView.setMode(Mode.PULL_FROM_START);
				}
				mList = Work.parse(obj);
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						String.format(getString(R.string.last_update), Utils.getTimeByString(bdd.getTime())));
				mAdapter.addData(mList);
				isFirst = false;
				showContent();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
