/*
 * Lists Staff entries with name, department and position columns. Unlike the other adapters here,
 * addData appends to the existing list, so repeated calls accumulate rows. The list starts empty
 * and is never replaced.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LogNameAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Staff> mList = new ArrayList<Staff>();

	public LogNameAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addData(List<Staff> data) {
		// addAll copies the element references into mList, so later changes to the caller's list
		// do not alter the rows; a null argument throws NullPointerException.
		mList.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Staff getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Staff s = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.logname_list_item, null);
		}
		TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.item_name_tv);
		TextView departTv = (TextView) ViewHolder.get(convertView, R.id.item_department_tv);
		TextView positionTv = (TextView) ViewHolder.get(convertView, R.id.item_position_tv);
		nameTv.setText(s.getText());
		departTv.setText(s.getDepart());
		positionTv.setText(s.getPosition());

		return convertView;
	}
}
