/*
 * Lists Depart entries by department name only, reusing a generic list-item layout whose time and
 * name fields are hidden. addData swaps in the caller's list and redraws.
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
import com.lt.pms.yl.model.Depart;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChooseDepartAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Depart> mList = new ArrayList<Depart>();
	private Resources mRes;

	public ChooseDepartAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
	}

	public void addData(List<Depart> data) {
		mList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Declared to return Object, so getView casts the result back to Depart; the list holds
		// only Depart values.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Depart depart = (Depart) getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.base_list_item, null);
		}
		TextView departNameTv = (TextView) ViewHolder.get(convertView, R.id.item_title_tv);
		TextView timeTv = (TextView) ViewHolder.get(convertView, R.id.item_time_tv);
		TextView nametv = (TextView) ViewHolder.get(convertView, R.id.item_name_tv);

		departNameTv.setText(depart.getDepartName());
		// Both extra fields of base_list_item are hidden on every bind, so a recycled row never
		// shows them.
		timeTv.setVisibility(View.GONE);
		nametv.setVisibility(View.GONE);
		return convertView;
	}
}
