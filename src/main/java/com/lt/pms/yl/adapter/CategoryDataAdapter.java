/*
 * Feeds an expandable list with groups of Data. Each group row shows the group text and an open or
 * closed arrow, and each child row shows a DataChild's title, people and the date part of its
 * time. addData swaps in the caller's list and asks the list to redraw. Every count, getter and
 * view method then reads that same list, so group and child positions index mList directly.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Data;
import com.lt.pms.yl.model.DataChild;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** 数据填报适配器 **/
public class CategoryDataAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty so every count is 0 before addData runs; afterwards it is the caller's own list
	 * object, since addData assigns rather than copies.
	 */
	private List<Data> mList = new ArrayList<Data>();

	public CategoryDataAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addData(List<Data> data) {
		mList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each Data's getList() must be non-null; its size is the number of children shown under
		// that group.
		return mList.get(groupPosition).getList().size();
	}

	@Override
	public Data getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public DataChild getChild(int groupPosition, int childPosition) {
		// The cast assumes every element of a group's list is a DataChild; any other type throws
		// ClassCastException here.
		return (DataChild) mList.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions (group index, or child index within its group), so they change
		// whenever the data changes; returning false tells the list not to rely on them.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Data d = getGroup(groupPosition);
		if (convertView == null) {
			// Only a null convertView inflates a new row; a recycled row is reused, and every
			// field below is set again so no value from its previous group remains.
			convertView = mInflater.inflate(R.layout.category_plan_groupitem, null);
		}
		TextView titleTv = (TextView) ViewHolder.get(convertView, R.id.group_title_tv);
		titleTv.setText(d.getGroup());
		ImageView arrowIv = (ImageView) ViewHolder.get(convertView, R.id.group_arrow_iv);
		arrowIv.setImageResource(isExpanded ? R.drawable.list_open_arrow : R.drawable.list_close_arrow);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		DataChild dc = getChild(groupPosition, childPosition);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_data_childitem, null);
		}
		TextView titleTv = (TextView) ViewHolder.get(convertView, R.id.child_title_tv);
		TextView peopleTv = (TextView) ViewHolder.get(convertView, R.id.child_people_tv);
		TextView timeTv = (TextView) ViewHolder.get(convertView, R.id.child_time_tv);
		titleTv.setText(dc.getTitle());
		peopleTv.setText(dc.getPeople());
		// Keeps only the text before the first space, e.g. a time of "day clock" shows "day"; a
		// time without a space shows whole, and a null time throws NullPointerException.
		timeTv.setText(dc.getTime().split(" ")[0]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
