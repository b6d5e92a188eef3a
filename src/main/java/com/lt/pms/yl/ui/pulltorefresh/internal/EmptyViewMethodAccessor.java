package com.lt.pms.yl.ui.pulltorefresh.internal;

import android.view.View;

/**
 * setEmptyViewInternal sets the View directly; setEmptyView reports an update.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the empty View directly.
	 */
	void setEmptyViewInternal(View view);

	/**
	 * The empty View has been updated.
	 */
	void setEmptyView(View view);

}
