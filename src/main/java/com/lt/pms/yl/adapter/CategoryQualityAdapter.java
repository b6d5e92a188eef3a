/*
 * Binds a list of Quality records to rows showing code, status, source, creator and occurrence
 * time. addData replaces the backing list and redraws, and getView fills each row straight from
 * the record's getters.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Quality;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** 质量适配器 */
public class CategoryQualityAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Quality> mList = new ArrayList<Quality>();

	public CategoryQualityAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addData(List<Quality> data) {
		mList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Quality getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Quality q = getItem(position);
		if (convertView == null) {
			// A new row is inflated only when no recycled view is offered; all five fields are set
			// again below either way.
			convertView = mInflater.inflate(R.layout.category_quality_listitem, null);
		}
		TextView codeTv = (TextView) ViewHolder.get(convertView, R.id.item_code_tv);
		TextView statusTv = (TextView) ViewHolder.get(convertView, R.id.item_status_tv);
		TextView sourceTv = (TextView) ViewHolder.get(convertView, R.id.item_source_tv);
		TextView creatorTv = (TextView) ViewHolder.get(convertView, R.id.item_creator_tv);
		TextView timeTv = (TextView) ViewHolder.get(convertView, R.id.item_time_tv);

		codeTv.setText(q.getCode());
		// The status label is a literal prefix joined by string concatenation, so a null status
		// shows as the text "null" after the prefix.
		statusTv.setText("处理情况：" + q.getStatus());
		sourceTv.setText(q.getSource());
		creatorTv.setText(q.getCreator());
		timeTv.setText(q.getOccurTime());
		return convertView;
	}
}
