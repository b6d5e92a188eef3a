/*
 * Loads a staff or contacts list from the server and shows it in an indexable list sorted by
 * display text. Tapping a row either opens the dialer or passes the row to the next-action
 * listener. The constructor binds the list view in initView before getData starts the asynchronous
 * request, so the response always has a view to fill. Only the staff variant is written to the
 * local cache. On network failure that cache is parsed instead, and if nothing usable is found the
 * retry view shows an error; retrying re-runs getData through WorkLog.
 */
package com.lt.pms.yl.activity.worklog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.adapter.ItemAdapter;
import com.lt.pms.yl.db.LogStaffDao;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.model.separator.Item;
import com.lt.pms.yl.model.separator.TextItem;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.indexablelistview.widget.IndexableListView;
import com.lt.pms.yl.utils.Hanzi2Pinyin;
import com.lt.pms.yl.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogStaff extends WorkLog implements AdapterView.OnItemClickListener {
	private final String TAG = LogStaff.class.getSimpleName();
	private Context mContext;
	private ItemAdapter mAdapter;
	private IndexableListView mListView;
	private LogStaffDao mDao;
	private SpStorage mSp;
	/**
	 * Selects both the server method (contactsList or getStaffList) and what a row tap does (dial
	 * or advance).
	 */
	private boolean isContacts = false;
	private TextView mTitleTv;
	private String mCurrentAddress;

	/**
	 * super(...) runs WorkLog.init first, which wires the retry view before any field here is set.
	 * The title view is looked up on the activity, not on this page's root view.
	 */
	public LogStaff(Activity context, View view, String currentAddress,
			boolean isContacts) {
		super(context, view);
		this.mContext = context;
		this.mCurrentAddress = currentAddress;
		this.mTitleTv = (TextView) context.findViewById(R.id.base_title_tv);
		this.mSp = new SpStorage(context);
		this.mDao = new LogStaffDao(context);
		this.isContacts = isContacts;// 是否直接打电话

		initView();
		getData();
	}

	/**
	 * Called by WorkLogActivity every time this page becomes current, so the title is restored
	 * after returning from the next step.
	 */
	public void initData() {
		mTitleTv.setText(((Activity) mContext).getIntent().getStringExtra("fragmentTitle"));
	}

	public void initView() {
		mListView = (IndexableListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mAdapter is assigned only once data has arrived, and the list has rows only after that.
		// position indexes the sorted list built by handleData, and every item in it is a Staff.
		Staff s = (Staff) mAdapter.getItem(position);
		if (isContacts) {
			// 直接打电话
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + s.getNumber()));
			mContext.startActivity(intent);
		} else {
			// Set by the activity right after construction; a tap before that would hit a null
			// listener.
			mOnNextActionListener.next(s, position);
		}
	}

	@Override
	public void getData() {
		String password = mSp.getPassword();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("username", mSp.getUsername());
		map.put("password", password);
		map.put("method", isContacts ? "contactsList" : "getStaffList");
		map.put("access_control", "1");
		HttpUtil.get(mContext, mCurrentAddress, map, TAG, false,
				new VolleyHttpCallback() {
					@Override
					public void onSuccess(JSONObject jo) {
						// error_code 10000: authentication failed
						if (jo.optString("error_code").equals("10000")) {
							Intent intent = new Intent();
							intent.setAction("com.lt.pms.yulin.PASSWORD_MODIFY");
							mContext.sendBroadcast(intent);
						} else {
							List<Item> list = null;
							// Contacts responses are not cached. A staff response replaces the
							// cache by deleting before saving, so the cache holds only the latest
							// response.
							if (isContacts) {
								list = Staff.contactsParse(jo);
							} else {
								mDao.delete();
								mDao.saveData(jo.toString());
								list = Staff.oldParse(jo);
							}
							mAdapter = new ItemAdapter(mContext,
									handleData(list));
							mListView.setAdapter(mAdapter);
							showContent();
						}

					}

					@Override
					public void onFailure() {
						// The fallback runs in contacts mode too, and the cached staff JSON is
						// parsed with oldParse either way.
						getDBData();
					}
				});
	}

	// 获取本地缓存
	private void getDBData() {
		// A null result means nothing has been cached yet; both this case and a JSON parse failure
		// end in showError.
		String data = mDao.getData();
		if (data != null) {
			JSONObject jo;
			try {
				jo = new JSONObject(data);
				List<Item> list = Staff.oldParse(jo);
				mAdapter = new ItemAdapter(mContext, handleData(list));
				mListView.setAdapter(mAdapter);
				showContent();
			} catch (JSONException e) {
				e.printStackTrace();
				showError();
			}
		} else {
			showError();
		}
	}

	/**
	 * Casts every parsed item to Staff, so a non-Staff item throws ClassCastException. The list is
	 * then passed through Hanzi2Pinyin.getPinyinList, and the result is sorted by text.
	 */
	private List<Item> handleData(List<Item> list) {
		List<Item> mainList = new ArrayList<Item>();
		Hanzi2Pinyin hanzi2Pinyin = new Hanzi2Pinyin();
		List<Item> tempList = new ArrayList<Item>();
		for (Item item : list) {
			Staff s = (Staff) item;
			tempList.add(s);
		}
		for (Item i : hanzi2Pinyin.getPinyinList(tempList)) {
			mainList.add(i);
		}
		sortList(mainList);// 以名称排序
		return mainList;
	}

	private void sortList(List<Item> list) {
		Collections.sort(list, new MyComparator());
	}

	private void sortListById(List<Item> list) {
		Collections.sort(list, new ComparatorById());
	}

	/**
	 * Compares sortindex numerically, so "3" sorts before "10", unlike a string comparison. If
	 * either index is empty the pair counts as equal. A non-numeric index makes parseInt throw
	 * NumberFormatException.
	 */
	private class ComparatorById implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			int result = 0;
			int lId = 0, rId = 0;
			if ((!TextUtils.isEmpty(((Staff) lhs).getSortindex()))
					&& (!TextUtils.isEmpty(((Staff) rhs).getSortindex()))) {
				lId = Integer.parseInt(((Staff) lhs).getSortindex());
				rId = Integer.parseInt(((Staff) rhs).getSortindex());
				if (lId > rId) {
					result = 1;
				} else if (lId == rId) {
					result = 0;
				} else if (lId < rId) {
					result = -1;
				}
			}
			return result;
		}

	}

	/**
	 * Orders rows by getText ignoring case. For example, "abc" vs "ABD" compares c with d and
	 * returns a negative number, so "abc" comes first.
	 */
	private class MyComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			String lText = ((TextItem) lhs).getText();
			String rText = ((TextItem) rhs).getText();
			return lText.compareToIgnoreCase(rText);
		}

	}
}
