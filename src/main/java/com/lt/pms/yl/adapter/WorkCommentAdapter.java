package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lt.pms.yl.model.Comment;
import com.lt.pms.yl.module.common.ListAdapter;

import java.util.List;

/**
 * 任务评论列表: the comment, and under it its creator and time.
 */
public class WorkCommentAdapter extends ListAdapter<Comment> {

	public WorkCommentAdapter(Context context) {
		super(android.R.layout.simple_list_item_2, new ViewCallback<Comment>() {

			@Override
			public void initView(View rootView, Comment c) {
				((TextView) rootView.findViewById(android.R.id.text1)).setText(c.getContent());
				((TextView) rootView.findViewById(android.R.id.text2)).setText(c.getCreator() + "  " + c.getTime());
			}
		});
	}

	/**
	 * Replaces the rows: every load returns all comments.
	 */
	public void addData(List<Comment> list) {
		contentList = list;
		notifyDataSetChanged();
	}
}
