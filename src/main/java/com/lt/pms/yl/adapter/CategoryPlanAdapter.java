/*
 * Supplies an animated expandable list with Plan groups and their PlanChild rows. Child counts and
 * child views come through the overridden getRealChildrenCount and getRealChildView, while group
 * rows show a title and an open or closed arrow. addData replaces the backing list and redraws.
 * Each child row hides its plan time, actual time and reason lines when the value is empty, and
 * otherwise fills them through format string resources.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Plan;
import com.lt.pms.yl.model.PlanChild;
import com.lt.pms.yl.ui.expandlistview.AnimatedExpandableListView;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** 进度计划适配器 */
public class CategoryPlanAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	private LayoutInflater mInflater;
	private Resources mRes;
	/**
	 * Empty until addData runs; then it is the caller's list itself, not a copy.
	 */
	private List<Plan> mList = new ArrayList<Plan>();

	public CategoryPlanAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
	}

	public void addData(List<Plan> data) {
		mList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// The child count is the size of the Plan's own list, which must be non-null.
		return mList.get(groupPosition).getList().size();
	}

	@Override
	public Plan getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public PlanChild getChild(int groupPosition, int childPosition) {
		// The cast assumes each element of a Plan's list is a PlanChild; anything else throws
		// ClassCastException.
		return (PlanChild) mList.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the group, not stable across data changes, which is why
		// hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Plan p = getGroup(groupPosition);
		if (convertView == null) {
			// Uses the same group layout as the data-entry adapter; only the title and the arrow
			// are bound.
			convertView = mInflater.inflate(R.layout.category_plan_groupitem, null);
		}
		TextView titleTv = (TextView) ViewHolder.get(convertView, R.id.group_title_tv);
		titleTv.setText(p.getTitle());
		ImageView arrowIv = (ImageView) ViewHolder.get(convertView, R.id.group_arrow_iv);
		arrowIv.setImageResource(isExpanded ? R.drawable.list_open_arrow : R.drawable.list_close_arrow);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		PlanChild pc = getChild(groupPosition, childPosition);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_plan_childitem, null);
		}
		TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.child_name_tv);
		TextView statusTv = (TextView) ViewHolder.get(convertView, R.id.child_status_tv);
		TextView planTimeTv = (TextView) ViewHolder.get(convertView, R.id.child_plantime_tv);
		TextView actualTimeTv = (TextView) ViewHolder.get(convertView, R.id.child_actualtime_tv);
		TextView reasonTv = (TextView) ViewHolder.get(convertView, R.id.child_reason_tv);

		nameTv.setText(pc.getName());
		statusTv.setText(pc.getHandleStatus());
		// Each optional line sets its visibility in both branches, because a recycled row may
		// still carry GONE or VISIBLE from another child. E.g. an empty plan time hides the line,
		// while a non-empty one shows it and is passed into the pms_plan_plantime format.
		if (TextUtils.isEmpty(pc.getPlanTime())) {
			planTimeTv.setVisibility(View.GONE);
		} else {
			planTimeTv.setVisibility(View.VISIBLE);
			planTimeTv.setText(String.format(mRes.getString(R.string.pms_plan_plantime), pc.getPlanTime()));
		}
		if (TextUtils.isEmpty(pc.getActualTime())) {
			actualTimeTv.setVisibility(View.GONE);
		} else {
			actualTimeTv.setVisibility(View.VISIBLE);
			actualTimeTv.setText(String.format(mRes.getString(R.string.pms_plan_actualtime), pc.getActualTime()));
		}
		if (TextUtils.isEmpty(pc.getReason())) {
			reasonTv.setVisibility(View.GONE);
		} else {
			reasonTv.setVisibility(View.VISIBLE);
			reasonTv.setText(String.format(mRes.getString(R.string.pms_plan_reason), pc.getReason()));
		}
		return convertView;
	}
}
