package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.utils.ViewHolder;

/**
 * BaseListViewDialog的适配器: the rows of MonthlyDialogAdapter shown as plain text, plus a mark on
 * the selected row.
 */
public class BaseListViewDialogAdapter extends MonthlyDialogAdapter {
	private int mType = 0;// 0:代表单选，显示选中标记；1:不显示
	/**
	 * The first row is marked until setSelectPos is called.
	 */
	private int mSelectedPos = 0;

	public BaseListViewDialogAdapter(Context context, String[] items) {
		// A type other than 0 or 1 adds no year or month suffix.
		super(context, items, -1);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		view = super.getView(pos, view, parent);
		TextView tv = (TextView) ViewHolder.get(view, R.id.base_listviewdialog_item_tv);
		tv.setText(getItem(pos));
		ImageView iv = (ImageView) ViewHolder.get(view, R.id.base_listviewdialog_item_iv);
		iv.setVisibility(mType == 0 && pos == mSelectedPos ? View.VISIBLE : View.INVISIBLE);
		return view;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setSelectPos(int position) {
		mSelectedPos = position;
		notifyDataSetChanged();
	}
}
