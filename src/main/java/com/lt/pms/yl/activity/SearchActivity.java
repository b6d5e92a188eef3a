/*
 * Runs a keyword search in one of two modes, chosen by whether the launching intent carries a
 * project id. Without an id it searches projects; with one it searches documents of that project.
 * onCreate reads the intent, builds the views, then fills the history list from SearchRecordDao
 * for the current mode. A confirmed keyword is saved to history, the history is reloaded, and
 * search sends the keyword to the server. Results replace the history list on screen until the
 * text is emptied. mType holds the selected category and is shared by the menu, the request and
 * the result click, with a one-step offset in project mode.
 */
package com.lt.pms.yl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.db.SearchRecordDao;
import com.lt.pms.yl.enums.ProjectDetailType;
import com.lt.pms.yl.enums.ProjectType;
import com.lt.pms.yl.model.SearchResult;
import com.lt.pms.yl.utils.Loading;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = SearchActivity.class.getSimpleName();

	private String mProjectName;
	private String mProjectId;
	/**
	 * 0 for project search, 1 for search inside a project; it decides which history rows
	 * SearchRecordDao reads, saves and deletes.
	 */
	private int mSearchType;
	/**
	 * Category sent as the type parameter; in project mode it is kept one higher than the value
	 * sent, so that order 0 of the popup menu can be the first entry.
	 */
	private int mType = 0;
	private Button mSpinnerBtn;
	private PopupMenu mPopupMenu;
	private ImageView mDelIv;
	private EditText mSearchEt;
	private Button mConfirmBtn;
	private View mHeaderView;
	private View mFooterView;
	private ListView mRecordListView;
	private ListView mResultListView;
	private MyAdapter mResultAdapter;
	private MyAdapter mRecordAdapter;
	private SearchRecordDao mDao;
	private Animation mShakeAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mDao = new SearchRecordDao(this);
		mProjectId = getIntent().getStringExtra("id");
		// Set before initRecord runs, because the history it reads is split by mode.
		if(!TextUtils.isEmpty(mProjectId)){
			mSearchType = 1;
		}
		mProjectName = getIntent().getStringExtra("name");
		mType = getIntent().getIntExtra("type", 0);
		initView();
		initListView();
		initRecord();
	}
	
	/**
	 * Called again after each save and delete: header, footer and adapter are created only on the
	 * first call, and later calls only refresh the footer visibility and the rows.
	 */
	private void initRecord(){
		List<SearchResult> list = mDao.getData(mSearchType);
		if(mHeaderView == null){
			mHeaderView = getLayoutInflater().inflate(R.layout.search_record_list_header, null);
			// Added as not selectable, so it takes no item clicks, but it still shifts adapter
			// rows down by one list position.
			mRecordListView.addHeaderView(mHeaderView, null, false);
		}
		if(mFooterView == null){
			mFooterView = getLayoutInflater().inflate(R.layout.search_record_list_footer, null);
			mFooterView.setOnClickListener(this);
			mRecordListView.addFooterView(mFooterView);
		}
		// The footer, whose click clears the history, is shown only when there is something to
		// clear.
		if(list.size()>0){
			mFooterView.setVisibility(View.VISIBLE);
		}else{
			mFooterView.setVisibility(View.GONE);
		}
		if(mRecordAdapter == null){
			mRecordAdapter = new MyAdapter();
			mRecordListView.setAdapter(mRecordAdapter);
		}
		mRecordAdapter.addData(list);
	}

	private void initView() {
		mSearchEt = (EditText)findViewById(R.id.search_et);
		mSpinnerBtn = (Button)findViewById(R.id.spinner_btn);
		mSpinnerBtn.setOnClickListener(this);
		mConfirmBtn = (Button)findViewById(R.id.confirm_btn);
		mConfirmBtn.setOnClickListener(this);
		mDelIv = (ImageView)findViewById(R.id.del_iv);
		mDelIv.setOnClickListener(this);
		
		mSearchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the field, by typing or through the delete icon, drops the old results
				// and brings the history list back.
				if(s.length()>0){
					mDelIv.setVisibility(View.VISIBLE);
				}else{
					mDelIv.setVisibility(View.GONE);
					mRecordListView.setVisibility(View.VISIBLE);
					if(mResultAdapter != null){
						mResultAdapter.clear();
						mResultListView.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		if(!TextUtils.isEmpty(mProjectId)){
			initTitleLayout(mProjectName);
			mSpinnerBtn.setText(ProjectDetailType.getName(mType));
			mSearchEt.setHint(getString(R.string.pms_search_search_hint));
		}else{
			initTitleLayout(getString(R.string.pms_search_search_project));
			mSpinnerBtn.setText(ProjectType.getName(mType));
			// Shifts the intent's value to line up with the menu orders, where each ProjectType
			// sits at its index plus one; e.g. type 2 from the intent becomes 3 here and is sent
			// back as 2 by search.
			mType++;
			mSearchEt.setHint(getString(R.string.pms_search_project_namecode_hint));
		}
	}

	private void initListView() {
		mRecordListView = (ListView)findViewById(R.id.record_listview);
		mResultListView = (ListView)findViewById(R.id.result_listview);
		
		mRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				String keyword = mRecordAdapter.getItem(position-1).getTitle();
				mSearchEt.setText(keyword);
				// A tapped history keyword goes straight to search without being saved to history
				// again.
				search(keyword);
			}
			
		});
		
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i;
				if(!TextUtils.isEmpty(mProjectId)){
					i = new Intent(SearchActivity.this, DataDetailActivity.class);
					i.putExtra("id", mResultAdapter.getItem(position).getId());
					i.putExtra("title", mResultAdapter.getItem(position).getTitle());
					// Passed as a string; in this mode mType equals the ProjectDetailType index
					// picked in the menu.
					i.putExtra("type", "" + mType);
				}else{
					i = new Intent(SearchActivity.this, ProjectCategoryActivity.class);
					i.putExtra("id", mResultAdapter.getItem(position).getId());
					i.putExtra("name", mResultAdapter.getItem(position).getTitle());
				}
				startActivity(i);
			}
			
		});
	}
	
	private void showPopupMenu() {
		// The menu is built once, on the first tap, with entries for the current mode.
		if (mPopupMenu == null) {
			mPopupMenu = new PopupMenu(this, findViewById(R.id.spinner_btn));
			if(TextUtils.isEmpty(mProjectId)){
				addProjectMenu();
			}else{
				addProjectDetailMenu();
			}
			mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					mSpinnerBtn.setText(item.getTitle());
					// The item order becomes the category value. In project mode, order 0 is the
					// first entry and each type is its index plus one, so search sends the order
					// minus one. In document mode the order is the type index itself.
					mType = item.getOrder();
					return true;
				}

			});
		}
		mPopupMenu.show();
	}
	
	private void addProjectMenu(){
		// Order 0 ends up sent as type -1 by search.
		mPopupMenu.getMenu().add(0, 0, 0, "全部");
		for(ProjectType pt : ProjectType.values()){
			mPopupMenu.getMenu().add(0, 0, pt.getIndex() + 1, pt.getName());
		}
	}
	
	private void addProjectDetailMenu(){
		for(ProjectDetailType spdt : ProjectDetailType.values()){
			// Only the two detail types whose names match these labels are offered.
			if(spdt.getName().equals("工程资料") || spdt.getName().equals("建设合同")){
				mPopupMenu.getMenu().add(0, 0, spdt.getIndex(), spdt.getName());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mSpinnerBtn){
			showPopupMenu();
		}else if(v == mConfirmBtn){
			String keyword = mSearchEt.getText().toString().trim();
			if(TextUtils.isEmpty(keyword)){
				// An empty or whitespace-only keyword is not searched; the field shakes instead,
				// and the animation is loaded once and reused.
				if(mShakeAnim == null){
					mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
				}
				mSearchEt.startAnimation(mShakeAnim);
			}else{
				// Saved before the request, so the keyword stays in history even if the search
				// fails.
				mDao.saveData(keyword, mSearchType);
				initRecord();
				search(keyword);
			}
		}else if(v == mDelIv){
			mSearchEt.setText("");
			mRecordListView.setVisibility(View.VISIBLE);
		}else if(v == mFooterView){
			// Removes the records for the current mode only, then reloads the now empty list so
			// that the footer hides.
			mDao.delete(mSearchType);
			initRecord();
		}
	}
	
	private void search(String keyword){
		Loading.showLoading(this, getString(R.string.pms_search_searching), true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "search");
		if(!TextUtils.isEmpty(mProjectId)){
			params.put("id", mProjectId);
			params.put("type", "" + mType);
		}else{
			// Undoes the one-step offset from initView and the menu; e.g. mType 1 is sent as 0.
			params.put("type", "" + (mType - 1));
		}
		params.put("keyword", keyword);
		get(SearchActivity.this, params, TAG, false, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				// The result adapter is created lazily, on the first successful response.
				if(mResultAdapter == null){
					mResultAdapter = new MyAdapter();
					mResultListView.setAdapter(mResultAdapter);
				}
				List<SearchResult> list = SearchResult.parse(response);
				// With no hits, the earlier results and the history stay as they were and only a
				// toast is shown.
				if(list.size() == 0){
					showToast(getString(R.string.pms_search_nodata));
				}else{
					mResultAdapter.addData(list);
					mRecordListView.setVisibility(View.GONE);
					mResultListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Exception e) {
				showToast(getString(R.string.network_exception));
				Loading.dismiss();
			}
			
		});
	}
	
	private class MyAdapter extends BaseAdapter{

		public List<SearchResult> mList = new ArrayList<SearchResult>();
		public void addData(List<SearchResult> list){
			// Replaces the list reference instead of copying rows, so the adapter shows exactly
			// the list it is handed.
			mList = list;
			notifyDataSetChanged();
		}
		public void clear(){
			mList.clear();
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public SearchResult getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are unused; clicks read rows through getItem.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResult sr = getItem(position);
			if(convertView == null){
				// A row is inflated only when the list has no view to reuse.
				convertView = getLayoutInflater().inflate(R.layout.search_result_list_item, null);
			}
			TextView tv = ViewHolder.get(convertView, R.id.tv);
			tv.setText(sr.getTitle());
			return convertView;
		}
		
	}

}
