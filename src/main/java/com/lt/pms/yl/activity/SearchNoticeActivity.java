/*
 * Searches notices on the server, with a category picked from a menu whose entries also come from
 * the server. onCreate loads the saved keyword history, builds the views, then sends a request
 * with source 0 to fetch the categories. Later requests use source 1 and carry the keyword plus
 * the button's current label as type. Both lists are ArrayAdapters over fields that the code edits
 * in place and then refreshes with notifyDataSetChanged. History is kept in memory while the
 * screen is open and is written to SharedPreferences in onStop.
 */
package com.lt.pms.yl.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.SearchNotice;
import com.lt.pms.yl.utils.Loading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchNoticeActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = SearchNoticeActivity.class.getSimpleName();
	/**
	 * Tells both the server and the reply callback in getRemoteData whether a request fetches
	 * categories or search results.
	 */
	private final String SOURCE_TYPE = "0";
	private final String SOURCE_CONTENT = "1";

	private Button mSpinnerBtn;
	private PopupMenu mPopupMenu;
	private ImageView mDelIv;
	private EditText mSearchEt;
	private ListView mRecordListView;
	private ListView mResultListView;
	private ArrayAdapter<SearchNotice> resultAdapter;
	private ArrayAdapter<String> recordAdapter;
	private ArrayList<SearchNotice> resultArrList = new ArrayList<SearchNotice>();
	/**
	 * Backing list of recordAdapter, newest keyword first; it is edited in place so the adapter
	 * sees the changes.
	 */
	private ArrayList<String> keywordHistory;
	private SharedPreferences keywordSP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initTitleLayout("通知公告搜索");
		keywordHistory = readKeywordHistory();
		initView();
		getRemoteData("", SOURCE_TYPE);
	}

	private ArrayList<String> readKeywordHistory() {
		keywordSP = getSharedPreferences("keyword_history", MODE_PRIVATE);
		// Stored as a string set, so order is not kept between runs and duplicates collapse.
		Set<String> keywords = keywordSP.getStringSet("keyword", new HashSet<String>());
		return new ArrayList<String>(keywords);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Written on every stop rather than after each change; the HashSet drops repeated
		// keywords.
		keywordSP.edit().putStringSet("keyword", new HashSet<String>(keywordHistory)).apply();
	}

	private void initView() {
		mSpinnerBtn = (Button) findViewById(R.id.spinner_btn);
		mSpinnerBtn.setOnClickListener(this);
		Button confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(this);
		mDelIv = (ImageView) findViewById(R.id.del_iv);
		mDelIv.setOnClickListener(this);
		mSearchEt = (EditText) findViewById(R.id.search_et);
		mSearchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					mDelIv.setVisibility(View.VISIBLE);
				} else {
					mDelIv.setVisibility(View.GONE);
					showRecordLV();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mRecordListView = (ListView) findViewById(R.id.record_listview);
		View headerView = getLayoutInflater().inflate(R.layout.search_record_list_header, null);
		// Setting a listener, even null, makes the header clickable, so it takes its own taps and
		// the list does not report it as an item; the item click below subtracts one for it.
		headerView.setOnClickListener(null);
		mRecordListView.addHeaderView(headerView);
		View footerView = getLayoutInflater().inflate(R.layout.search_record_list_footer, null);
		footerView.setOnClickListener(this);
		// Footer taps reach onClick, where the default branch clears the history.
		footerView.setVisibility(View.VISIBLE);
		mRecordListView.addFooterView(footerView);
		recordAdapter = new ArrayAdapter<String>(this, R.layout.search_result_list_item, R.id.tv, keywordHistory);
		mRecordListView.setAdapter(recordAdapter);
		mRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String keyword = keywordHistory.get(position - 1);
				mSearchEt.setText(keyword);
				// Searching again from history does not add the keyword a second time.
				getRemoteData(keyword, SOURCE_CONTENT);
			}

		});
		mResultListView = (ListView) findViewById(R.id.result_listview);
		resultAdapter = new ArrayAdapter<SearchNotice>(this, R.layout.search_result_list_item, R.id.tv, resultArrList);
		mResultListView.setAdapter(resultAdapter);
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(SearchNoticeActivity.this, NoticeDetailActivity.class);
				// title,id,status
				SearchNotice notice = resultArrList.get(position);
				i.putExtra("title", notice.getTitle());
				i.putExtra("id", notice.getId());
				i.putExtra("status", 0);
				startActivity(i);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			// 加入到历史记录
			String keyword = mSearchEt.getText().toString();
			addKeyword(keyword);
			getRemoteData(keyword, SOURCE_CONTENT);
			break;
		case R.id.spinner_btn:
			// 类型菜单在类型数据返回后才创建
			if (mPopupMenu != null) {
				mPopupMenu.show();
			}
			break;
		case R.id.del_iv:
			mSearchEt.setText("");
			showRecordLV();
			break;
		default:
			// Clears the shared list in place, so the record adapter empties too; the stored set
			// is overwritten in onStop.
			keywordHistory.clear();
			showRecordLV();
			break;
		}
	}

	private void addKeyword(String keyword) {
		if (!keyword.equals("")) {
			// Reversing, appending and reversing again puts the new keyword at index 0; e.g. [b,
			// a] plus c gives [c, b, a].
			Collections.reverse(keywordHistory);
			keywordHistory.add(keyword);
			Collections.reverse(keywordHistory);
			// Reaching 10 entries drops the one at index 9, the oldest, so the list holds at most
			// 9 after an add; repeated keywords are not removed here.
			if (keywordHistory.size() == 10) {
				keywordHistory.remove(9);
			}
		}
	}

	// 构建类型弹出菜单
	private void initPopupMenu(JSONObject resp) {
		// The body runs only while mPopupMenu is null, so the menu comes from the first category
		// reply.
		if (mPopupMenu == null) {
			mPopupMenu = new PopupMenu(SearchNoticeActivity.this, findViewById(R.id.spinner_btn));
			JSONArray typeMenu = resp.optJSONArray("result");
			if (typeMenu == null) {
				showToast(getString(R.string.pms_search_type_error));
			} else {
				Menu menu = mPopupMenu.getMenu();
				menu.clear();
				for (int i = 0; i < typeMenu.length(); i++) {
					String typeText = typeMenu.optJSONObject(i).optString(
							"type");
					// 默认选择第一个
					if (i == 0) {
						mSpinnerBtn.setText(typeText);
					}
					menu.add(typeText);
				}
				mPopupMenu
						.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// Only the label changes; the next search reads it back as the
								// type parameter.
								mSpinnerBtn.setText(item.getTitle());
								return true;
							}
						});
			}
		}
	}

	// 加载结果列表
	private void loadResultLV(JSONObject resp) {
		mRecordListView.setVisibility(View.GONE);
		mResultListView.setVisibility(View.VISIBLE);
		// Cleared and refilled in place because resultAdapter holds this same list.
		resultArrList.clear();
		resultArrList.addAll(SearchNotice.parse(resp));
		// With no hits, the emptied result list is hidden and the history is shown again.
		if (resultArrList.size() == 0) {
			showToast(getString(R.string.pms_search_nodata));
			showRecordLV();
		} else {
			showResultLV();
		}
	}

	private void getRemoteData(String keyword, String source) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "searchNotice");
		params.put("source", source);
		params.put("keyword", keyword);
		// Takes whatever the button shows at send time; for the category request from onCreate,
		// this is the label the layout starts with.
		params.put("type", mSpinnerBtn.getText().toString());
		final boolean isType = source.equals(SOURCE_TYPE);
		// The loading dialog appears only for searches, though dismiss runs after both kinds of
		// reply.
		if (!isType) {
			Loading.showLoading(this, getString(R.string.pms_search_searching), true);
		}
		get(SearchNoticeActivity.this, params, TAG, false, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Loading.dismiss();
				if (isType) {
					initPopupMenu(response);
				} else {
					loadResultLV(response);
				}
			}

			@Override
			public void onFailure(Exception e) {
				super.onFailure(e);
				showToast(getString(R.string.network_exception));
				Loading.dismiss();
			}
		});
	}

	private void showResultLV() {
		resultAdapter.notifyDataSetChanged();
		mResultListView.setVisibility(View.VISIBLE);
		mRecordListView.setVisibility(View.GONE);
	}

	private void showRecordLV() {
		recordAdapter.notifyDataSetChanged();
		mRecordListView.setVisibility(View.VISIBLE);
		mResultListView.setVisibility(View.GONE);
	}

}
