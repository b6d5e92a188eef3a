package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.pms.yl.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务评论列表: the comment, and under it its creator and time.
 */
public class WorkCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Comment> mList = new ArrayList<Comment>();

	public WorkCommentAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows: every load returns all comments.
	 */
	public void addData(List<Comment> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Comment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Comment c = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(c.getContent());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(c.getCreator() + "  " + c.getTime());
		return convertView;
	}
}
