package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.model.separator.Item;
import com.lt.pms.yl.model.separator.ItemView;

import java.util.List;

/**
 * Staff rows with a check box. The check state of each position starts from Staff.isChecked and
 * is then kept here.
 */
public class ChooseStaffItemAdapter extends ItemAdapter {

	private boolean[] mChecked;

	public ChooseStaffItemAdapter(Context context, List<Item> list) {
		super(context, list);
		mChecked = new boolean[list.size()];
		for (int i = 0; i < mChecked.length; i++) {
			mChecked[i] = ((Staff) list.get(i)).isChecked();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((ItemView) view).setCheck(mChecked[position]);
		return view;
	}

	public boolean getCheckPos(int position) {
		return mChecked[position];
	}

	public void setCheckPos(int position, boolean checked) {
		mChecked[position] = checked;
		notifyDataSetChanged();
	}
}
