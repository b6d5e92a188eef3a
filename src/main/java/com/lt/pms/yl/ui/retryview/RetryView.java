/*
 * Covers its inflated content with one of three state views (loading, error with retry, no data)
 * inside a FrameLayout. The state views are built in the constructor but added only in
 * onFinishInflate, after the XML children, and loading is shown right away. show hides the content
 * children and remembers their visibility, then restores it when returning to content. The retry
 * button switches to loading and then calls the listener.
 */
package com.lt.pms.yl.ui.retryview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 包住页面内容，在内容、加载中、出错(可重试)、无数据几种状态间切换。开始时显示加载中。
 */
public class RetryView extends FrameLayout {

	private View mLoadingView;
	private View mErrorView;
	private View mNoDataView;
	private OnRetryListener mOnRetryListener;
	/**
	 * Each content child's visibility from before a state view first covered it; filled while
	 * hiding and emptied on showContent.
	 */
	private HashMap<View, Integer> mContentVisibility = new HashMap<View, Integer>();

	public RetryView(Context context) {
		this(context, null);
	}

	public RetryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoadingView = new ProgressBar(context);

		LinearLayout errorLayout = new LinearLayout(context);
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setGravity(Gravity.CENTER);
		errorLayout.addView(createText(context, "加载失败，请检查网络"));
		Button retryBtn = new Button(context);
		retryBtn.setText("重试");
		retryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener the click does nothing and the error view stays up.
				if (mOnRetryListener != null) {
					showLoading();
					mOnRetryListener.onRetry();
				}
			}
		});
		errorLayout.addView(retryBtn);
		mErrorView = errorLayout;

		mNoDataView = createText(context, "暂无数据");
	}

	private static TextView createText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// State views join the layout only here, after the XML children, so they draw above the
		// content.
		addView(mLoadingView, new LayoutParams(center));
		addView(mErrorView, new LayoutParams(center));
		addView(mNoDataView, new LayoutParams(center));
		showLoading();
	}

	public void setOnRetryListener(OnRetryListener listener) {
		mOnRetryListener = listener;
	}

	public void showContent() {
		show(null);
	}

	public void showLoading() {
		show(mLoadingView);
	}

	public void showError() {
		show(mErrorView);
	}

	public void showNoData() {
		show(mNoDataView);
	}

	/**
	 * 只显示state；state为null时显示内容子View，内容子View恢复隐藏前各自的可见性。
	 */
	private void show(View state) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mLoadingView || child == mErrorView || child == mNoDataView) {
				child.setVisibility(child == state ? View.VISIBLE : View.GONE);
			} else if (state == null) {
				Integer visibility = mContentVisibility.get(child);
				if (visibility != null) {
					child.setVisibility(visibility);
				}
			} else {
				// Records only the first visibility, so going from loading to error does not
				// overwrite the saved value with GONE.
				if (!mContentVisibility.containsKey(child)) {
					mContentVisibility.put(child, child.getVisibility());
				}
				child.setVisibility(View.GONE);
			}
		}
		if (state == null) {
			// Cleared so that the next hide records fresh visibilities.
			mContentVisibility.clear();
		}
	}

	public interface OnRetryListener {
		void onRetry();
	}
}
