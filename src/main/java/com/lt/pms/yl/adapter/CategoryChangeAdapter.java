/*
 * List adapter for change records that shows code, detail, evaluation, an optional audit line and
 * creator. addData replaces the whole backing list. The audit line is hidden when a record has no
 * audit text.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Change;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CategoryChangeAdapter extends BaseAdapter {
	private List<Change> mList = new ArrayList<Change>();
	private LayoutInflater mInflater;
	private Resources mRes;

	public CategoryChangeAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
	}

	public void addData(List<Change> list) {
		// The caller's list is used directly; a null list makes getCount throw.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Change getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used; every row returns 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Change change = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_change_listitem,
					null);
		}
		TextView code = (TextView) ViewHolder
				.get(convertView, R.id.item_code_tv);
		TextView detail = (TextView) ViewHolder.get(convertView,
				R.id.item_detail_tv);
		TextView evaluate = (TextView) ViewHolder.get(convertView,
				R.id.item_evaluate_tv);
		TextView audit = (TextView) ViewHolder.get(convertView,
				R.id.item_audit_tv);
		TextView creator = (TextView) ViewHolder.get(convertView,
				R.id.item_creator_tv);
		code.setText(change.getCode());
		detail.setText(change.getDetail());
		// The evaluate value is substituted into the pms_change_evaluate template, so the template
		// must accept the type getEvaluate returns.
		evaluate.setText(String.format(
				mRes.getString(R.string.pms_change_evaluate),
				change.getEvaluate()));
		// TextUtils.isEmpty treats both null and "" as no audit.
		if (TextUtils.isEmpty(change.getAudit())) {
			audit.setVisibility(View.GONE);
		}else {
			// VISIBLE is set explicitly because a recycled row may have been hidden for a previous
			// record without audit text.
			audit.setVisibility(View.VISIBLE);
			audit.setText(String.format(
					mRes.getString(R.string.pms_change_audit),
					change.getAudit()));
		}
		creator.setText(change.getCreator());
		return convertView;
	}
}
