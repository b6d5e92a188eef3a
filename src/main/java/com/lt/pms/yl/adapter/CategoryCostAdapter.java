/*
 * List adapter for cost items that shows name, three monetary amounts and a status icon. addData
 * replaces the backing list and refreshes. The estimate, contract and total strings are each
 * parsed as floats and formatted through their own string resource. The icon is red when the
 * item's content is empty and green otherwise.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Cost;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CategoryCostAdapter extends BaseAdapter {
	private List<Cost> mList = new ArrayList<Cost>();
	private LayoutInflater mInflater;
	private Resources mRes;

	public CategoryCostAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
	}

	public void addData(List<Cost> list) {
		// Holds the caller's list as is; null breaks getCount.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Cost getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are unused and always 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cost c = getItem(position);
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.category_cost_listitem, null);
		}

		TextView title = (TextView) ViewHolder.get(convertView,
				R.id.item_title_tv);
		TextView estimate = (TextView) ViewHolder.get(convertView,
				R.id.item_estimate_tv);
		TextView contract = (TextView) ViewHolder.get(convertView,
				R.id.item_contract_tv);
		TextView total = (TextView) ViewHolder.get(convertView,
				R.id.item_total_tv);
		ImageView status = (ImageView) ViewHolder.get(convertView,
				R.id.item_status_iv);

		title.setText(c.getName());
		// All three amounts go through Float.parseFloat; any null or non-numeric value throws and
		// stops the row from rendering. For example, "300" becomes 300.0f before formatting.
		estimate.setText(String.format(
				mRes.getString(R.string.pms_cost_estimate),
				Float.parseFloat(c.getEstimate())));
		contract.setText(String.format(
				mRes.getString(R.string.pms_cost_contract),
				Float.parseFloat(c.getContract())));
		total.setText(String.format(mRes.getString(R.string.pms_cost_total),
				Float.parseFloat(c.getTotal())));
		String con = c.getContent();
		// null and "" both count as empty and select the red icon. Since each branch sets an
		// image, a recycled row never keeps the old icon.
		if (TextUtils.isEmpty(con)) {
			status.setImageResource(R.drawable.ic_status_red);
		} else {
			status.setImageResource(R.drawable.ic_status_green);
		}
		return convertView;
	}
}
