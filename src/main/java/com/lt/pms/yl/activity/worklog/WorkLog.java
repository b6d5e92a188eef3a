/*
 * Base class for one page of the work-log flipper. It holds the page's root view and an optional
 * retry view whose retry action re-runs getData. It also holds the listener used to move to the
 * next step. Subclasses supply getData; showError and showContent do nothing when the layout has
 * no retryview.
 */
package com.lt.pms.yl.activity.worklog;

import android.app.Activity;
import android.view.View;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.separator.Item;
import com.lt.pms.yl.ui.retryview.RetryView;

public abstract class WorkLog {
	private View mContentRootView;
	protected OnNextActionListener mOnNextActionListener;
	private RetryView mRetryView;

	public WorkLog(Activity context, View view) {
		this.mContentRootView = view;
		// Runs inside the constructor, before subclass fields are assigned; the retry callback
		// dispatches to the subclass's getData override.
		init(view);
	}

	public void init(View view) {
		mRetryView = (RetryView) view.findViewById(R.id.retryview);
		if (mRetryView != null) {
			mRetryView.setOnRetryListener(new RetryView.OnRetryListener() {

				@Override
				public void onRetry() {
					getData();
				}
			});

		}
	}

	protected void getData() {

	}

	public View findViewById(int id) {
		// Lookups are scoped to this page's root view, not the whole activity.
		return mContentRootView.findViewById(id);
	}

	public void setOnNextActionListener(OnNextActionListener onNextActionListener) {
		this.mOnNextActionListener = onNextActionListener;
	}

	public static interface OnNextActionListener {
		void next(Item item, int position);
	}

	public void showError() {
		if (mRetryView != null) {
			mRetryView.showError();
		}
	}

	public void showContent() {
		if (mRetryView != null) {
			mRetryView.showContent();
		}
	}
}
