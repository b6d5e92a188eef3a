package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lt.pms.yl.model.separator.Item;
import com.lt.pms.yl.model.separator.ItemView;

import java.util.List;

/**
 * The staff rows of LogNameAdapter, each drawn by its own Item view (ContentItemView on
 * logname_list_item), which shows the name after "#__#".
 */
public class ItemAdapter extends LogNameAdapter {

	private Context mContext;

	/**
	 * Every item must be a Staff.
	 */
	@SuppressWarnings("unchecked")
	public ItemAdapter(Context context, List<Item> items) {
		super(context);
		mContext = context;
		addData((List) items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView view = (ItemView) convertView;
		if (view == null) {
			view = getItem(position).newView(mContext, parent);
			view.prepareItemView();
		}
		view.setObject(getItem(position));
		return (View) view;
	}
}
