/*
 * Concrete pull-to-refresh container whose child is a plain ListView; setAdapter and
 * setOnItemClickListener forward to that list.
 */
package com.lt.pms.yl.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 带下拉刷新、上拉加载的ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The outer view's attributes are passed on, so XML list attributes apply to the inner
		// list.
		ListView lv = new ListView(context, attrs);
		// 不能和外层用同一个id
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		// The header and footer were added in the base constructor, so the list wraps this adapter
		// with them.
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// The position given to the listener counts the refresh header.
		getRefreshableView().setOnItemClickListener(listener);
	}
}
