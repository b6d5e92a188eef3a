package com.lt.pms.yl.ui;

/**
 * MMPullDownView在顶部下拉时回调，用来加载更早的数据。
 */
public interface OnRefreshAdapterDataListener {

	void refreshData();
}
