package com.lt.pms.yl.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lt.pms.yl.activity.explorer.ChooseFileItem;
import com.lt.pms.yl.module.common.ListAdapter;

/**
 * 文件选择列表: one row per folder or file, folders shown with a trailing "/".
 */
public class ChooseFileAdapter extends ListAdapter<ChooseFileItem> {

	public ChooseFileAdapter(LayoutInflater inflater) {
		super(android.R.layout.simple_list_item_1, new ViewCallback<ChooseFileItem>() {

			@Override
			public void initView(View rootView, ChooseFileItem item) {
				((TextView) rootView).setText(item.type == ChooseFileItem.Type.DIR ? item.name + "/" : item.name);
			}
		});
	}

	public void add(ChooseFileItem item) {
		contentList.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		contentList.clear();
	}
}
