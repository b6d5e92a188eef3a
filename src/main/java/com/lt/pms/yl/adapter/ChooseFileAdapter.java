package com.lt.pms.yl.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.pms.yl.activity.explorer.ChooseFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择列表: one row per folder or file, folders shown with a trailing "/".
 */
public class ChooseFileAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ChooseFileItem> mList = new ArrayList<ChooseFileItem>();

	public ChooseFileAdapter(LayoutInflater inflater) {
		mInflater = inflater;
	}

	public void add(ChooseFileItem item) {
		mList.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ChooseFileItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		ChooseFileItem item = getItem(position);
		((TextView) convertView).setText(item.type == ChooseFileItem.Type.DIR ? item.name + "/" : item.name);
		return convertView;
	}
}
