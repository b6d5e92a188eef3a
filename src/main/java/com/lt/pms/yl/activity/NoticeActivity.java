/*
 * Shows a paged list of notices. It first fills the list from the one reply cached in NoticeDao,
 * then asks the server for page 1 when the DAO says a refresh is due. Pull-down and pull-up set
 * the refresh/loadMore flags and mPageIndex before getData runs. The reply callback reads those
 * flags to decide whether to append, or to replace both the list and the cache.
 */
package com.lt.pms.yl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.adapter.NoticeListAdapter;
import com.lt.pms.yl.db.NoticeDao;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.Notice;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = NoticeActivity.class.getSimpleName();
	private PullToRefreshListView mListView;
	private NoticeListAdapter mAdapter;
	/**
	 * Next page to request. It starts at 1, is reset to 1 on pull-down, is raised on pull-up and
	 * is lowered again if that request fails.
	 */
	private int mPageIndex = 1;
	private boolean refresh = false;
	private boolean loadMore = false;
	private List<Notice> mList = new ArrayList<Notice>();
	private NoticeDao mDao;
	/**
	 * Cleared once content has been shown, from the cache or from the first reply, so showContent
	 * runs only on that first load.
	 */
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		mDao = new NoticeDao(this);
		
		initTitleLayout(getString(R.string.pms_notice_title));
		setSearchClickListener(this);
		initView();
		getDBData();
		if(mDao.shouldRefresh()){
			// With cached items on screen, only the refresh indicator is started; with nothing
			// cached, the request is sent at once.
			if(mList.size()>0){
				mListView.setRefreshing(false);
			}else{
				getData();
			}
		}
		
	}
	
	//初始化控件
	private void initView() {
		init();
		mListView = (PullToRefreshListView)findViewById(R.id.base_pull_list);
		View emptyView = getLayoutInflater().inflate(R.layout.base_load_nodata_layout, null);
		mListView.setEmptyView(emptyView);
		mAdapter = new NoticeListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list position is one ahead of the adapter index, so a tap on position 1
				// reads adapter item 0.
				Notice notice = mAdapter.getItem(position-1);
				Intent intent = new Intent(NoticeActivity.this,NoticeDetailActivity.class);
				intent.putExtra("title", notice.getTitle());
				intent.putExtra("id", notice.getId());
				if(!TextUtils.isEmpty(notice.getStatus())){
					intent.putExtra("status", Integer.parseInt(notice.getStatus()));
				}else{
					intent.putExtra("status", 0);
				}
				startActivity(intent);
				// An unread notice (status "0") is set to "1" in memory and redrawn, so it shows
				// as read without a reload.
				if(notice.getStatus().equals("0")){
					notice.setStatus("1");
					mAdapter.notifyDataSetChanged();
				}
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
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refresh = false;
				loadMore = true;
				mPageIndex++;
				getData();
			}
		});
	}

	//数据请求
	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getNoticeList");
		params.put("pageindex", ""+mPageIndex);
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				if(loadMore){
					mList.addAll(Notice.parse(response));
				}else{
					// A first page or a refresh replaces the list and overwrites the cached reply,
					// so the cache holds the latest first page.
					mList = Notice.parse(response);
					mDao.delete();
					mDao.saveData(response.toString());
				}
				// The whole accumulated list goes to the adapter, not just the new page.
				mAdapter.addData(mList);
				mListView.onRefreshComplete();
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update),Utils.getCurrentTime()));
				
				// A hasnext of "1" enables pull-up paging; any other value leaves only pull-down
				// refresh.
				if(response.optString("hasnext").equals("1")){
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				
				if(isFirst){
					showContent();
					isFirst = false;
				}
			}
			
			@Override
			public void onFailure() {
				if(refresh){
					refresh = false;
					mListView.onRefreshComplete();
				}else if(loadMore){
					// A failed load-more undoes the page increment: if page 3 fails, the index
					// goes back to 2, so the next pull-up asks for 3 again.
					mPageIndex--;
					mListView.onRefreshComplete();
				}
				
				if(isFirst){
					showContent();
					isFirst = false;
				}
			}
		});
	}
	//获取数据库数据
	private void getDBData(){
		// Restores the cached reply, if any, with the same hasnext handling as a live reply, and
		// labels it with the time it was saved.
		BaseDaoData bdd = mDao.getData();
		try {
			if(bdd!=null){
				JSONObject obj = new JSONObject(bdd.getJson());
				if(obj.optString("hasnext").equals("1")){
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				mList = Notice.parse(obj);
				mAdapter.addData(mList);
				mListView.onRefreshComplete();
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update),Utils.getTimeByString(bdd.getTime())));
				isFirst = false;
				showContent();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.base_search_btn){
			Intent intent = new Intent(this,SearchNoticeActivity.class);
			startActivity(intent);
		}
	}
}
