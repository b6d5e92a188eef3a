/*
 * Binds a list of Monthly reports to rows showing detail, actual investment, planned investment
 * and time. addData replaces the backing list and triggers a redraw. getView then formats each
 * investment through a string resource, parsing the text as a float, or passing 0 when the text is
 * null or empty.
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
import com.lt.pms.yl.model.Monthly;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** 月报适配器 **/
public class CategoryMonthlyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Resources mRes;
	/**
	 * Starts as an empty list so getCount is 0 until addData supplies the caller's list.
	 */
	private List<Monthly> mList = new ArrayList<Monthly>();

	public CategoryMonthlyAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
	}

	public void addData(List<Monthly> data) {
		mList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Monthly getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Monthly m = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_monthly_listitem, null);
		}
		TextView detailTv = (TextView) ViewHolder.get(convertView, R.id.item_detail_tv);
		TextView actualInvestTv = (TextView) ViewHolder.get(convertView, R.id.item_actualinvest_tv);
		TextView planInvestTv = (TextView) ViewHolder.get(convertView, R.id.item_planinvest_tv);
		TextView timeTv = (TextView) ViewHolder.get(convertView, R.id.item_time_tv);
		detailTv.setText(m.getDetail());
		// TextUtils.isEmpty is true for both null and "", so either case takes the 0 branch; any
		// other text must parse as a float or Float.parseFloat throws NumberFormatException, e.g.
		// "12.5" becomes 12.5f before it is formatted.
		if (!TextUtils.isEmpty(m.getActualInvest())) {
			actualInvestTv.setText(String.format(mRes.getString(R.string.pms_monthly_actualinvest), Float.parseFloat(m.getActualInvest())));
		} else {
			actualInvestTv.setText(String.format(mRes.getString(R.string.pms_monthly_actualinvest), 0));
		}
		if (!TextUtils.isEmpty(m.getPlanInvest())) {
			planInvestTv.setText(String.format(mRes.getString(R.string.pms_monthly_planinvest), Float.parseFloat(m.getPlanInvest())));
		} else {
			planInvestTv.setText(String.format(mRes.getString(R.string.pms_monthly_planinvest), 0));
		}
		timeTv.setText(m.getTime());
		return convertView;
	}
}
