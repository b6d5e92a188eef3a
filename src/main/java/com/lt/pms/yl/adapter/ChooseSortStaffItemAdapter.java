package com.lt.pms.yl.adapter;

import android.content.Context;

import com.lt.pms.yl.model.separator.Item;

import java.util.List;

/**
 * ChooseStaffItemAdapter on the pinyin-sorted list of ChooseSortStaffActivity.
 */
public class ChooseSortStaffItemAdapter extends ChooseStaffItemAdapter {

	public ChooseSortStaffItemAdapter(Context context, List<Item> list) {
		super(context, list);
	}
}
