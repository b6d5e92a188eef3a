/*
 * Shows the comments for one item, whose title, id and type come from the launching intent. The
 * list is fetched on creation and again on each pull-down, and pull-up is unused. Nothing is
 * cached, so a failed first load shows the error state.
 */
package com.lt.pms.yl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.adapter.WorkCommentAdapter;
import com.lt.pms.yl.model.Comment;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase.Mode;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WorkCommentActivity extends BaseActivity {

	private final String TAG = WorkCommentActivity.class.getSimpleName();
	private WorkCommentAdapter mAdapter;
	private String mType;
	private String mId;
	/**
	 * Set on the first pull-down and never cleared. After that, a failure only ends the spinner
	 * instead of showing the error state.
	 */
	private boolean mRefresh;
	private PullToRefreshListView mListView;
	private boolean isFirst = true;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_comment);
		mTitle = getIntent().getStringExtra("title");
		mId = getIntent().getStringExtra("id");
		mType = getIntent().getStringExtra("type");
		initView();
		getData();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		init();
		initTitleLayout(mTitle);
		mListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		View emptyView = getLayoutInflater().inflate(R.layout.base_load_nodata_layout, null);
		mListView.setEmptyView(emptyView);
		// Only pull-down is enabled. The empty pull-up handler exists because OnRefreshListener2
		// requires both methods.
		mListView.setMode(Mode.PULL_FROM_START);
		mAdapter = new WorkCommentAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mRefresh = true;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
	}

	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getCommentList");
		// type and id come straight from the extras that WorkDetailActivity puts on its intent. No
		// page index is sent, so each request asks for the item's comments as a whole.
		params.put("type", mType);
		params.put("id", mId);
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				List<Comment> list = Comment.parse(response);
				// How the new list combines with rows already in the adapter is decided by
				// addData.
				mAdapter.addData(list);
				mListView.onRefreshComplete();
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						String.format(getString(R.string.last_update), Utils.getCurrentTime()));
				if (isFirst) {
					showContent();
					isFirst = false;
				}
			}

			@Override
			public void onFailure() {
				// During a pull-down the existing list stays and only the spinner stops. Otherwise
				// the error state replaces the loading view. The toast appears in both cases.
				if (mRefresh) {
					mListView.onRefreshComplete();
				} else {
					showError();
				}
				showToast(getString(R.string.network_exception));
			}
		});
	}

}
