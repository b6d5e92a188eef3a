/*
 * Shows a list of strings in a dialog with a title and the custom_dialog style. Picking a row
 * stores the choice in the adapter, passes the click to the caller's listener if one is set, then
 * closes the dialog. Views are looked up in onCreate, so initData and setTitleText work only after
 * the dialog has been created, for example by show().
 */
package com.lt.pms.yl.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.adapter.BaseListViewDialogAdapter;

public class BaseListViewDialog extends Dialog {
	private Context mContext;

	public BaseListViewDialog(Context context) {
		this(context, 0);
	}

	public BaseListViewDialog(Context context, int theme) {
		super(context, R.style.custom_dialog);
		mContext = context;
	}

	private TextView mTitleTv;
	private ListView mListView;
	private String[] mItems;
	private AdapterView.OnItemClickListener mListener;
	private BaseListViewDialogAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_listview_dialog);

		mTitleTv = (TextView) findViewById(R.id.base_dialog_title_tv);
		mListView = (ListView) findViewById(R.id.base_dialog_listview);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter keeps the picked position so it can show the current choice when the
				// list is drawn again.
				mAdapter.setSelectPos(position);
				if(mListener != null) {
					mListener.onItemClick(parent, view, position, id);
				}
				// The dialog closes on every row click, and only after the caller's listener has
				// returned.
				dismiss();
			}
		});
	}

	/**
	 * Each call builds a new adapter and passes type to it unchanged, so any position stored by an
	 * earlier adapter is dropped.
	 */
	public void initData(int type,String[] items) {
		mItems = items;
		mAdapter = new BaseListViewDialogAdapter(mContext, items);
		mAdapter.setType(type);
		mListView.setAdapter(mAdapter);
	}

	public void setTitleText(String title) {
		mTitleTv.setText(title);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mListener = l;
	}

	public int getCount() {
		return mAdapter.getCount();
	}
	
	public BaseListViewDialogAdapter getAdapter() {
		return mAdapter;
	}
}
