/*
 * Lets the user pick staff from one department, taken from the intent extra "data", and hands the
 * picks back as the "selected" result. After onCreate wires the views, getData fetches the
 * department's staff, handleData turns them into a pinyin list sorted by text without regard to
 * case, and initData pre-checks staff named in the incoming "selected" list. mSelected, the
 * adapter's check flags, each Staff's checked flag and the chip row in mSelectedLayout are kept in
 * step by the row click handler and each chip's click handler. Every result uses code 100, with
 * "issuccess" true only on confirm.
 */
package com.lt.pms.yl.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.adapter.ChooseSortStaffItemAdapter;
import com.lt.pms.yl.model.Depart;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.model.separator.Item;
import com.lt.pms.yl.model.separator.TextItem;
import com.lt.pms.yl.ui.indexablelistview.widget.IndexableListView;
import com.lt.pms.yl.utils.Hanzi2Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChooseSortStaffActivity extends BaseActivity implements View.OnClickListener {
	
	private final String TAG = ChooseSortStaffActivity.class
			.getSimpleName();
	
	private Depart mDepart = new Depart();

	private ChooseSortStaffItemAdapter mAdapter;

	/**
	 * Staff picked so far. It starts from the caller's "selected" extra and is what confirm
	 * returns, so entries from other departments stay in it untouched.
	 */
	private ArrayList<Staff> mSelected = new ArrayList<Staff>();

	private IndexableListView mListView;

	private LinearLayout mSelectedLayout;

	private Button mConfirmBtn;

	/**
	 * The sorted list the adapter shows; chip handlers and the row handler index it with adapter
	 * positions.
	 */
	private List<Item> mCurrentList = new ArrayList<Item>();

	/**
	 * Staff id to its chip in mSelectedLayout, so a row tap can find the chip to remove; a later
	 * chip for the same id replaces the earlier entry.
	 */
	private HashMap<String, View> mSelectedMap = new HashMap<String, View>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_sort_staff);
		mDepart = (Depart) getIntent().getSerializableExtra("data");
		// Without the extra, mSelected stays the empty list and nothing is pre-checked.
		if (getIntent().hasExtra("selected")) {
			mSelected = (ArrayList<Staff>) getIntent().getSerializableExtra(
					"selected");
		}
		// initView must run first, since the response handler in getData uses mListView,
		// mSelectedLayout and mConfirmBtn.
		initView();
		getData();
	}

	private void initView() {
		init();
		initTitleLayout(mDepart.getDepartName(), this);
		mListView = (IndexableListView) findViewById(R.id.listview);
		View emptyView = getLayoutInflater().inflate(
				R.layout.base_load_nodata_layout, null);
		mListView.setEmptyView(emptyView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An unchecked row is being selected, so a chip is added and the staff appended; a
				// checked row is being cleared, so its chip is found by id and matching entries
				// leave mSelected.
				if (!mAdapter.getCheckPos(position)) {
					addView(mAdapter.getItem(position), position);
					mSelected.add((Staff) mAdapter.getItem(position));
				} else {
					mSelectedLayout.removeView(mSelectedMap
							.get(((Staff) mAdapter.getItem(position)).getId()));
					for (int i = 0; i < mSelected.size(); i++) {
						if (((Staff) mCurrentList.get(position)).getId()
								.equals(mSelected.get(i).getId())) {
							mSelected.remove(i);
						}
					}
				}
				((Staff)mAdapter.getItem(position)).setChecked(!mAdapter
						.getCheckPos(position));
				// The Staff flag was set just above from the old adapter flag, so this toggle must
				// come after it; e.g. an unchecked row gets setChecked(true) and then its position
				// flag becomes true.
				mAdapter.setCheckPos(position,
						mAdapter.getCheckPos(position) ? false : true);
				// Re-run after each toggle so confirm turns off once mSelected is empty.
				checkBtnStatus();
			}
		});
		mListView.setFastScrollEnabled(true);
		mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
		mConfirmBtn.setOnClickListener(this);
		mSelectedLayout = (LinearLayout) findViewById(R.id.selected_layout);
	}

	@Override
	protected void getData() {
		// Sends the stored credentials with this department's id and the method name
		// getDepartAndStaffList.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("id", mDepart.getDepartId());
		params.put("method", "getDepartAndStaffList");
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				List<Item> list = Staff.parse(response);
				List<Item> sortedList = handleData(list);
				// initData runs on the sorted list, so the positions it gives addView are the
				// adapter's.
				initData(sortedList);
				mCurrentList = sortedList;
				mAdapter = new ChooseSortStaffItemAdapter(
						ChooseSortStaffActivity.this, sortedList);
				mListView.setAdapter(mAdapter);
				showContent();
			}

			@Override
			public void onFailure(Exception e) {
				super.onFailure(e);
				// No adapter is set on failure, so the list keeps only its empty view.
				showError();
			}
		});
	}

	/**
	 * Casts each parsed item to Staff into a new list, gets its pinyin list from Hanzi2Pinyin and
	 * sorts that in place; the sorted pinyin list is returned, not mainList.
	 */
	private List<Item> handleData(List<Item> list) {
		List<Item> mainList = new ArrayList<Item>();
		Hanzi2Pinyin hanzi2Pinyin = new Hanzi2Pinyin();
		for (Item item : list) {
			Staff s = (Staff) item;
			mainList.add(s);
		}
		List<Item> pinyinList = hanzi2Pinyin.getPinyinList(mainList);
		sortList(pinyinList);
		return pinyinList;
	}

	/**
	 * 排序
	 * 
	 * @param pinyinList
	 */
	private void sortList(List<Item> pinyinList) {
		Collections.sort(pinyinList, new MyComparator());
	}

	/**
	 * Rebuilds the chip row: for each mSelected entry whose depart equals this department's id,
	 * every list entry with the same name is marked checked and gets a chip at its index j. Two
	 * staff sharing a name both get chips for one selected entry.
	 */
	private void initData(List<Item> list) {
		// Cleared first so a repeated load does not stack duplicate chips.
		mSelectedLayout.removeAllViews();
		for (int i = 0; i < mSelected.size(); i++) {
			if (mDepart.getDepartId().equals(mSelected.get(i).getDepart())) {
				for (int j = 0; j < list.size(); j++) {
					if (((Staff) list.get(j)).getName().equals(mSelected.get(i).getName())) {
						((Staff) list.get(j)).setChecked(true);
						addView(list.get(j), j);
					}
				}
			}
		}
		// Runs even when nothing matched, so confirm starts disabled when mSelected is empty.
		checkBtnStatus();
	}

	/**
	 * Builds a chip showing the staff name, adds it to the end of mSelectedLayout and records it
	 * under the staff id; pos is kept for the chip's click handler.
	 */
	private void addView(Item item, final int pos) {
		Staff s = (Staff) item;
		final View view = getLayoutInflater().inflate(
				R.layout.choose_staff_tv_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setTextColor(Color.BLACK);
		String name = s.getName();
		// A name holding the "#__#" separator shows only the text after the first one, e.g.
		// "A#__#B" shows "B".
		if(name.contains("#__#")){
			name = name.split("#__#")[1];
		}
		tv.setText(name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Four pixels of left margin keep neighbouring chips apart.
		params.setMargins(4, 0, 0, 0);
		view.setLayoutParams(params);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedLayout.removeView(view);
				// pos is the index captured when the chip was made. Every staff in mCurrentList
				// with the name at that position is unchecked and removed from mSelected by id.
				for (int i = 0; i < mCurrentList.size(); i++) {
					if (((Staff) mCurrentList.get(i)).getName().equals(((Staff) mCurrentList
							.get(pos)).getName())) {
						((Staff) mCurrentList.get(i)).setChecked(false);
						// Walks backwards so a removal does not shift entries still to be checked.
						for (int k = mSelected.size() - 1; k >= 0; k--) {
							if (mSelected.get(k).getId().equals(((Staff) mCurrentList.get(i)).getId())) {
								mSelected.remove(k);
							}
						}
						// Clears the adapter's check flag for row i as well, keeping it in step
						// with the Staff flag.
						mAdapter.setCheckPos(i, false);
					}
				}
				checkBtnStatus();
			}
		});
		mSelectedLayout.addView(view);
		mSelectedMap.put(((Staff) item).getId(), view);
	}

	/**
	 * The title back button and confirm both finish with result code 100; only confirm puts
	 * mSelected under "selected", with "issuccess" true.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.base_back_btn) {
			Intent intent = new Intent();
			intent.putExtra("issuccess", false);
			setResult(100, intent);
			finish();
		} else if (v == mConfirmBtn) {
			Intent intent = new Intent();
			intent.putExtra("issuccess", true);
			Bundle bundle = new Bundle();
			bundle.putSerializable("selected", mSelected);
			intent.putExtras(bundle);
			setResult(100, intent);
			finish();
		}
	}

	/**
	 * 检查确定按钮的状态
	 */
	private void checkBtnStatus() {
		// Enabled exactly when mSelected has at least one entry, counting staff from other
		// departments.
		if (mSelected.size() == 0) {
			mConfirmBtn.setEnabled(false);
		} else {
			mConfirmBtn.setEnabled(true);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		/* 返回 */
		case KeyEvent.KEYCODE_BACK: if (event.getAction() == KeyEvent.ACTION_UP) {
			Intent intent = new Intent();
			intent.putExtra("issuccess", false);
			setResult(100, intent);
			finish();
		}
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		// Back is consumed, and handled once, on its release; every other key goes on to the
		// default handling.
		return true;
	}

	/**
	 * Orders items by their TextItem text with compareToIgnoreCase, e.g. "abc" before "ABD"; every
	 * compared item must be a TextItem or the cast throws.
	 */
	private class MyComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			String lhsText = ((TextItem) lhs).getText();
			String rhsText = ((TextItem) rhs).getText();
			return lhsText.compareToIgnoreCase(rhsText);
		}
	}
}
