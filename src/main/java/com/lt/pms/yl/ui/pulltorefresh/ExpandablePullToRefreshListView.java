/*
 * Supplies a CustomExpandListView as the refreshable child of the pull-to-refresh container and
 * exposes it, so callers set adapters and listeners directly on the inner list.
 */
package com.lt.pms.yl.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.lt.pms.yl.ui.expandlistview.CustomExpandListView;

/**
 * 带下拉刷新的CustomExpandListView，adapter和点击事件设置在getExpandableListView()上。
 */
public class ExpandablePullToRefreshListView extends PullToRefreshBase<CustomExpandListView> {

	public ExpandablePullToRefreshListView(Context context) {
		super(context);
	}

	public ExpandablePullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CustomExpandListView createRefreshableView(Context context, AttributeSet attrs) {
		// The base constructor casts this view to ListView, so CustomExpandListView has to extend
		// ListView or construction fails with a ClassCastException.
		CustomExpandListView lv = new CustomExpandListView(context, attrs);
		// 不能和外层用同一个id
		lv.setId(android.R.id.list);
		return lv;
	}

	public CustomExpandListView getExpandableListView() {
		return getRefreshableView();
	}
}
