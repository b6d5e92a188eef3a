/*
 * List adapter for contracts that shows name, code, owner, total price and time. addData swaps the
 * backing list wholesale and notifies the view. The price string is parsed as a float before
 * formatting.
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
import com.lt.pms.yl.model.Contract;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CategoryContractAdapter extends BaseAdapter {
	private List<Contract> mList = new ArrayList<Contract>();
	private LayoutInflater mInflater;
	private Resources mRes;

	public CategoryContractAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
	}

	public void addData(List<Contract> list) {
		// No copy is made. A null list fails on the next getCount.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Contract getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row id is 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contract c = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.category_contract_listitem, null);
		}
		TextView title = (TextView) ViewHolder.get(convertView,
				R.id.item_title_tv);
		TextView code = (TextView) ViewHolder
				.get(convertView, R.id.item_code_tv);
		TextView owner = (TextView) ViewHolder.get(convertView,
				R.id.item_owner_tv);
		TextView price = (TextView) ViewHolder.get(convertView,
				R.id.item_price_tv);
		TextView time = (TextView) ViewHolder
				.get(convertView, R.id.item_time_tv);

		title.setText(c.getName());
		code.setText(c.getCode());
		owner.setText(c.getOwner());
		// Float.parseFloat throws NumberFormatException on non-numeric text and
		// NullPointerException on null. For example, "1200.5" becomes 1200.5f and is passed to the
		// pms_contract_totalprice template.
		price.setText(String.format(
				mRes.getString(R.string.pms_contract_totalprice),
				Float.parseFloat(c.getPrice())));
		if (!TextUtils.isEmpty(c.getTime())) {
			time.setText(c.getTime());
		} else {
			// Clearing the text is required because a recycled row would otherwise keep the
			// previous contract's time.
			time.setText("");
		}

		return convertView;
	}
}
