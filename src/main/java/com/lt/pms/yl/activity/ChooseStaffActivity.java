/*
 * Lets the user pick staff of one department, given as the "data" extra, over a plain ListView in
 * the server's order, and returns the picks under "selected". getData loads the staff list;
 * initData pre-checks and chips staff named in the incoming "selected" extra by their index in the
 * parsed list, and handleData copies that list in the same order, so those indices match adapter
 * positions. mSelected, adapter check flags, Staff checked flags and the chips in mSelectedLayout
 * are kept in step by the row and chip click handlers, with mSelectedMap linking staff ids to
 * chips. Results use code 100, with "issuccess" true only from confirm.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.adapter.ChooseStaffItemAdapter;
import com.lt.pms.yl.model.Depart;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.model.separator.Item;
import com.lt.pms.yl.model.separator.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChooseStaffActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = ChooseStaffActivity.class.getSimpleName();
	
	private Depart mDepart = new Depart();

	private ChooseStaffItemAdapter mAdapter;

	/**
	 * Picks so far, seeded from the caller; picks from other departments pass through to the
	 * result unchanged.
	 */
	private ArrayList<Staff> mSelected = new ArrayList<Staff>();

	private ListView mListView;

	private LinearLayout mSelectedLayout;

	private Button mConfirmBtn;

	/**
	 * The adapter's list, read by position from row and chip handlers.
	 */
	private List<Item> mCurrentList = new ArrayList<Item>();

	/**
	 * Staff id to chip view; a newer chip for the same id overwrites the mapping.
	 */
	private HashMap<String, View> mSelectedMap = new HashMap<String, View>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_staff);
		mDepart = (Depart) getIntent().getSerializableExtra("data");
		if (getIntent().hasExtra("selected")) {
			mSelected = (ArrayList<Staff>) getIntent().getSerializableExtra(
					"selected");
		}
		// Views must exist before the load, since its callback fills the list and chip row.
		initView();
		getData();
	}

	private void initView() {
		init();
		initTitleLayout(mDepart.getDepartName(), this);
		mListView = (ListView) findViewById(R.id.listview);
		View emptyView = getLayoutInflater().inflate(
				R.layout.base_load_nodata_layout, null);
		mListView.setEmptyView(emptyView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting adds a chip and appends to mSelected; deselecting removes the chip
				// found by id and drops matching entries.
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
				// Flipped after the Staff flag, which was set from the old value just above.
				mAdapter.setCheckPos(position,
						mAdapter.getCheckPos(position) ? false : true);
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
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("id", mDepart.getDepartId());
		// The department id is sent with the credentials and the method getDepartAndStaffList.
		params.put("method", "getDepartAndStaffList");
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				List<Item> list = Staff.parse(response);
				// Runs on the parsed list before the copy; handleData keeps the order and the same
				// Staff objects, so the checked flags and chip positions carry over to the adapter
				// list.
				initData(list);
				List<Item> staffList = handleData(list);
				mCurrentList = staffList;
				mAdapter = new ChooseStaffItemAdapter(
						ChooseStaffActivity.this, staffList);
				mListView.setAdapter(mAdapter);
				showContent();
			}

			@Override
			public void onFailure(Exception e) {
				super.onFailure(e);
				// The adapter stays unset after a failed load.
				showError();
			}
		});
	}

	/**
	 * Returns a new list with the same items in the same order, each cast to Staff.
	 */
	private List<Item> handleData(List<Item> list) {
		List<Item> mainList = new ArrayList<Item>();
		for (Item item : list) {
			Staff s = (Staff) item;
			mainList.add(s);
		}
		return mainList;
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
	 * For each selected staff of this department, every list entry with an equal name is checked
	 * and chipped at its index; staff of other departments are left alone.
	 */
	private void initData(List<Item> list) {
		// Cleared first so reloading does not duplicate chips.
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
		// Also runs with no matches, so confirm begins disabled for an empty selection.
		checkBtnStatus();
	}

	/**
	 * Adds a chip for the staff to the selected row and maps its id to the chip; pos is kept for
	 * the chip's click handler.
	 */
	private void addView(Item item, final int pos) {
		Staff s = (Staff) item;
		final View view = getLayoutInflater().inflate(
				R.layout.choose_staff_tv_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setTextColor(Color.BLACK);
		String name = s.getName();
		// Only the part after the first "#__#" is shown, e.g. "X#__#Y" displays "Y".
		if(name.contains("#__#")){
			name = name.split("#__#")[1];
		}
		tv.setText(name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(4, 0, 0, 0);
		view.setLayoutParams(params);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedLayout.removeView(view);
				// Every row whose name equals the one at pos is unchecked, and its id removed from
				// mSelected.
				for (int i = 0; i < mCurrentList.size(); i++) {
					if (((Staff) mCurrentList.get(i)).getName().equals(((Staff) mCurrentList
							.get(pos)).getName())) {
						((Staff) mCurrentList.get(i)).setChecked(false);
						// Runs from the end so that removing one entry does not skip the next.
						for (int k = mSelected.size() - 1; k >= 0; k--) {
							if (mSelected.get(k).getId().equals(((Staff) mCurrentList.get(i)).getId())) {
								mSelected.remove(k);
							}
						}
						mAdapter.setCheckPos(i, false);
					}
				}
				checkBtnStatus();
			}
		});
		mSelectedLayout.addView(view);
		mSelectedMap.put(((Staff) item).getId(), view);
	}

	@Override
	public void onClick(View v) {
		// Back and confirm both end with code 100; confirm alone adds the picks and "issuccess"
		// true.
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
		// Confirm is usable only while mSelected holds at least one staff.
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

	private class MyComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			String lhsText = ((TextItem) lhs).getText();
			String rhsText = ((TextItem) rhs).getText();
			return lhsText.compareToIgnoreCase(rhsText);
		}
	}
}
