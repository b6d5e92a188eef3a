/*
 * List adapter for bids that shows name, code, bidder and price, with the last two inserted into
 * string resources by String.format. addData replaces the backing list and triggers a redraw.
 * Views are reused when convertView is supplied.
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
import com.lt.pms.yl.model.Bid;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CategoryBidAdapter extends BaseAdapter {
	private List<Bid> mList = new ArrayList<Bid>();
	private LayoutInflater mInflater;
	private Resources mRes;

	public CategoryBidAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
	}

	public void addData(List<Bid> list) {
		// Stores the given reference directly; passing null would break getCount.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Bid getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bid b = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_bid_listitem,
					null);
		}

		TextView title = (TextView) ViewHolder.get(convertView,
				R.id.item_title_tv);
		TextView code = (TextView) ViewHolder.get(convertView,
				R.id.item_code_tv);
		TextView bid = (TextView) ViewHolder
				.get(convertView, R.id.item_bid_tv);
		TextView price = (TextView) ViewHolder.get(convertView,
				R.id.item_price_tv);

		title.setText(b.getName());
		code.setText(b.getCode());
		// The pms_bid_people and pms_bid_price resources must contain format specifiers that match
		// the types returned by getBid and getPrice, or String.format throws
		// IllegalFormatException.
		bid.setText(String.format(mRes.getString(R.string.pms_bid_people),
				b.getBid()));
		price.setText(String.format(mRes.getString(R.string.pms_bid_price),
				b.getPrice()));
		return convertView;
	}
}
