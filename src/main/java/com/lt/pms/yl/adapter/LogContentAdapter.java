/*
 * Renders LogItem entries as log rows whose layout depends on the week label. Rows labelled with
 * one of three fixed section labels (this week's completion, next week's plan, this week's plan)
 * show a single content line built from the matching content getter. Any other label shows
 * separate morning and afternoon lines instead. addData replaces the list and redraws, and
 * clearData empties the current list in place.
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
import com.lt.pms.yl.model.LogItem;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LogContentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<LogItem> mList = new ArrayList<LogItem>();
	private Resources mRes;

	public LogContentAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
	}

	public void addData(List<LogItem> data) {
		mList = data;
		notifyDataSetChanged();
	}

	/**
	 * Clears mList itself, which after addData is the list the caller passed in, so that caller's
	 * list is emptied as well.
	 */
	public void clearData() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LogItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogItem log = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.logcontent_list_item, null);
		}
		TextView weekTv = (TextView) ViewHolder.get(convertView, R.id.item_week_tv);
		TextView morningTv = (TextView) ViewHolder.get(convertView, R.id.item_content1_tv);
		TextView afternoonTv = (TextView) ViewHolder.get(convertView, R.id.item_content2_tv);
		TextView content = (TextView) ViewHolder.get(convertView, R.id.item_content3_tv);

		weekTv.setText(log.getWeek());
		// getWeek() must be non-null, since equals is called on it. The outer test picks the
		// single-content layout and the inner chain picks the getter that fills it, e.g. "下周工作计划"
		// is formatted together with getNextWeekContent().
		if (log.getWeek().equals("本周完成情况") || log.getWeek().equals("下周工作计划") || log.getWeek().equals("本周工作计划")) {
			if (log.getWeek().equals("本周完成情况")) {
				content.setText(String.format(mRes.getString(R.string.pms_addlog_item_content), log.getWeek(), log.getThisWeekContent()));
			} else if (log.getWeek().equals("下周工作计划")) {
				content.setText(String.format(mRes.getString(R.string.pms_addlog_item_content), log.getWeek(), log.getNextWeekContent()));
			} else if (log.getWeek().equals("本周工作计划")) {
				content.setText(String.format(mRes.getString(R.string.pms_addlog_item_content), log.getWeek(), log.getThisWeekPlanContent()));
			}
			// Visibility is set in both branches because a recycled row may come from the other
			// layout.
			morningTv.setVisibility(View.GONE);
			afternoonTv.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
		} else {
			morningTv.setVisibility(View.VISIBLE);
			afternoonTv.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			morningTv.setText(String.format(mRes.getString(R.string.pms_addlog_item_morning), log.getMorning()));
			afternoonTv.setText(String.format(mRes.getString(R.string.pms_addlog_item_afternoon), log.getAfternoon()));
		}
		return convertView;
	}
}
