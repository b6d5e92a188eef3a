/*
 * List adapter that shows articles with title, creator and date, coloring read articles (status 1)
 * differently from the rest. addData swaps in a new backing list and refreshes the view; it does
 * not append. Rows are recycled through convertView and filled from getItem.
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
import com.lt.pms.yl.model.Article;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
	private List<Article> mList = new ArrayList<Article>();
	private LayoutInflater mInflater;
	private Resources mRes;

	public ArticleListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.mRes = context.getResources();
	}

	public void addData(List<Article> list) {
		// Keeps the caller's list reference without copying it. A null list would make getCount
		// throw.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Article getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Article article = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.base_list_item, null);
		}
		TextView title = (TextView) ViewHolder.get(convertView, R.id.item_title_tv);
		TextView name = (TextView) ViewHolder.get(convertView, R.id.item_name_tv);
		TextView time = (TextView) ViewHolder.get(convertView, R.id.item_time_tv);
		title.setText(article.getTitle());
		name.setText(article.getCreator());
		// Shows only the text before the first space, e.g. a "date time" value shows just the
		// date. A value with no space is shown whole, and a null time throws.
		time.setText(article.getTime().split(" ")[0]);
		// Both branches set a color, so a recycled row never keeps the previous article's color.
		if (article.getStatus() == 1) {
			title.setTextColor(mRes.getColor(R.color.list_color_title_readed));
		} else {
			title.setTextColor(mRes.getColor(R.color.pendingTitle));
		}
		return convertView;
	}
}
