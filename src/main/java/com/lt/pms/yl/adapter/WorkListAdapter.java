/*
 * Feeds a list view with Work rows: addData swaps in the list and asks the view to redraw, and
 * getView fills one base_list_item row per position with title, creator and time, tinting the
 * title by status.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Work;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表的Adapter
 */
public class WorkListAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until addData is first called.
	 */
	private List<Work> mList = new ArrayList<Work>();
	private LayoutInflater mInflater;
	private Resources mRes;

	public WorkListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
	}

	/**
	 * Keeps the passed list itself rather than a copy, so later changes to that list appear on the
	 * next redraw.
	 */
	public void addData(List<Work> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Work getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Work work = getItem(position);
		// Inflates only when there is no recycled row to reuse; a recycled row still holds its old
		// text and color until the lines below overwrite them.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.base_list_item, null);
		}
		TextView titleTv = ViewHolder.get(convertView, R.id.item_title_tv);
		TextView nameTv = ViewHolder.get(convertView, R.id.item_name_tv);
		TextView timeTv = ViewHolder.get(convertView, R.id.item_time_tv);

		titleTv.setText(work.getTitle());
		nameTv.setText(work.getCreator());
		timeTv.setText(work.getTime());
		// Status "1" picks the list_color_title_readed color and any other value picks
		// list_color_title; both branches set a color so a recycled row never keeps the previous
		// one.
		if (work.getStatus().equals("1")) {
			titleTv.setTextColor(mRes.getColor(R.color.list_color_title_readed));
		} else {
			titleTv.setTextColor(mRes.getColor(R.color.list_color_title));
		}
		return convertView;
	}
}
