/*
 * Shows a paged, pull-to-refresh list of articles of the type passed in the launching intent.
 * onResume and the pull gestures set the page index and flags, then call getData. Its callback
 * replaces or extends the list, and allows pull-up paging only while the server reports a next
 * page. Tapping a row opens the detail or attachment screen.
 */
package com.lt.pms.yl.module.article;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseActivity;
import com.lt.pms.yl.adapter.ArticleListAdapter;
import com.lt.pms.yl.model.Article;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ArticleActivity extends BaseActivity {

	private final String TAG = ArticleActivity.class.getSimpleName();

	/**
	 * 1-based page number sent as pageindex; it is reset to 1 for a reload and stepped back after
	 * a failed load-more.
	 */
	private int mPageIndex = 1;

	/**
	 * refresh and loadMore tell the response callbacks which pull is in progress; loadMore also
	 * decides append versus replace.
	 */
	private boolean refresh = false;

	private boolean loadMore = false;

	private List<Article> mList = new ArrayList<>();

	private PullToRefreshListView mListView;

	private ArticleListAdapter mAdapter;

	private boolean isFirst = true;

	private String articleType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		articleType = getIntent().getStringExtra("typeId");
		initTitleLayout(getIntent().getStringExtra("typeTitle"));
		initView();
	}

	private void initView() {
		init();
		mListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		View emptyView = getLayoutInflater().inflate(R.layout.base_load_nodata_layout, null);
		mListView.setEmptyView(emptyView);
		// Pull-up stays off until a response reports hasnext, so paging cannot start before the
		// first page arrives.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new ArticleListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are treated as one ahead of adapter indexes, e.g. position 1
				// reads adapter item 0.
				Article article = mAdapter.getItem(position - 1);
				Intent intent = new Intent(ArticleActivity.this, TextUtils.isEmpty(article.getAttach()) ? ArticleDetailActivity.class
						: ArticleAttachActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", article);
				intent.putExtras(bundle);
				startActivity(intent);
				// Status 0 with manage 0 is flipped to 1 in memory only and the row redrawn; no
				// request is sent.
				if (article.getStatus() == 0 && article.getManage() == 0) {
					article.setStatus(1);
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
				mPageIndex += 1;
				getData();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads from page 1 and replaces the list, since loadMore is
		// cleared.
		loadMore = false;
		mPageIndex = 1;
		getData();
	}

	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getArticleList");
		params.put("type", articleType);
		params.put("pageindex", String.valueOf(mPageIndex));
		get(this, params, TAG, false, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				if (loadMore) {
					// Load-more appends the new page; any other load replaces the whole list with
					// the parsed page.
					mList.addAll(Article.parse(response));
				} else
					mList = Article.parse(response);
				mAdapter.addData(mList);
				mListView.onRefreshComplete();
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update), Utils.getCurrentTime()));
				// Pull-up is enabled only while hasnext is "1", e.g. on the last page the mode
				// drops back to pull-down only.
				if (response.optString("hasnext").equals("1"))
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				else
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				if (isFirst) {
					showContent();
					isFirst = false;
				}
			}

			@Override
			public void onFailure() {
				showToast(getString(R.string.network_exception));
				if (refresh) {
					refresh = false;
					mListView.onRefreshComplete();
				} else if (loadMore) {
					loadMore = false;
					// The failed page is undone, e.g. a failed pull from 2 to 3 leaves mPageIndex
					// at 2 so the next pull asks for page 3 again.
					mPageIndex -= 1;
					mListView.onRefreshComplete();
				}
				if (isFirst) {
					showContent();
					isFirst = false;
				}
			}
		});
	}

}
