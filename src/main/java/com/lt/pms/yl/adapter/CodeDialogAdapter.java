/*
 * Shows ChangeCode entries as "code  codename" rows in a list dialog with an optional check
 * marker. mType decides whether the marker is managed: for 0, the row at mSelectedPos shows it and
 * the other rows hide it. setSelectPos moves the marker and redraws. setType only stores the mode,
 * which takes effect on the next redraw.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.ChangeCode;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** 变更编号对话框适配器 **/
public class CodeDialogAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Position of the marked row; it starts at 0, so the first row is marked until setSelectPos is
	 * called.
	 */
	private int mSelectedPos = 0;
	private List<ChangeCode> mList = new ArrayList<ChangeCode>();
	private int mType = 0;//0:代表单选，显示选中标记

	public CodeDialogAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addData(List<ChangeCode> data) {
		mList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ChangeCode getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChangeCode cc = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.base_listviewdialog_listitem, null);
		}
		TextView tv = (TextView) ViewHolder.get(convertView, R.id.base_listviewdialog_item_tv);
		// Two spaces separate code and name, e.g. code "A1" with name "X" shows as "A1  X".
		tv.setText(cc.getCode() + "  " + cc.getCodename());
		ImageView iv = (ImageView) ViewHolder.get(convertView, R.id.base_listviewdialog_item_iv);
		// For any type other than 0 the marker's visibility is not touched, so it keeps the
		// layout's default or a recycled row's last state.
		if (mType == 0) {
			if (position == mSelectedPos)
				iv.setVisibility(View.VISIBLE);
			else
				iv.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setSelectPos(int position) {
		mSelectedPos = position;
		notifyDataSetChanged();
	}
}
