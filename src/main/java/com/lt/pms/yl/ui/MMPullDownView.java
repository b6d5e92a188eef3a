/*
 * Vertical LinearLayout that wraps a chat AbsListView and asks its listener for older messages.
 * There are two ways to trigger a refresh. The first is a downward drag past the touch slop while
 * the list is at its top: it stretches an optional top view holding a progress bar, up to 50dp,
 * and fires only if released at full height. The second is startTopScroll, which the owner calls
 * when scrolling stops at the top. Both are blocked once setIsCloseTopAllowRefersh(true) marks the
 * history as fully loaded, or while no listener is set.
 */
package com.lt.pms.yl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 聊天列表的外层：列表在顶部时下拉(或滚动停在顶部时调用startTopScroll)，
 * 调用OnRefreshAdapterDataListener.refreshData()加载更早的消息。
 * setIsCloseTopAllowRefersh(true)表示已全部加载，不再回调。
 */
public class MMPullDownView extends LinearLayout {

	private AbsListView mListView;
	private FrameLayout mTopView;
	private int mTopMaxHeight;
	private OnRefreshAdapterDataListener mListener;
	/**
	 * When true, everything is loaded, and refresh returns false without calling the listener.
	 */
	private boolean mIsCloseTopAllowRefresh;
	private int mTouchSlop;
	private float mDownY;
	private boolean mBeingDragged;
	/**
	 * Current stretch of the top view in pixels, from 0 to mTopMaxHeight; it is reset to 0 on
	 * release.
	 */
	private int mPullDistance;
	/** 上次startTopScroll回调时列表的条数，条数没变(数据还没回来)时不重复回调 */
	private int mLastRefreshCount = -1;

	public MMPullDownView(Context context) {
		this(context, null);
	}

	public MMPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50dp in pixels, e.g. 100 px on a density-2 screen. It is both the cap on the pull and
		// the distance needed to refresh.
		mTopMaxHeight = (int) (50 * getResources().getDisplayMetrics().density);
	}

	/**
	 * 加上顶部下拉时显示的进度条。
	 */
	public void setTopViewInitialize(boolean initialize) {
		if (initialize && mTopView == null) {
			mTopView = new FrameLayout(getContext());
			mTopView.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall),
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			// Inserted as the first child with height 0, so it stays hidden until setTopHeight
			// grows it.
			addView(mTopView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		}
	}

	public void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener listener) {
		mListener = listener;
	}

	public void setIsCloseTopAllowRefersh(boolean isCloseTopAllowRefresh) {
		mIsCloseTopAllowRefresh = isCloseTopAllowRefresh;
	}

	public int getTopViewHeight() {
		return mTopView == null ? 0 : mTopView.getHeight();
	}

	/**
	 * 列表滚动停在顶部时调用：还有更早的数据就加载。
	 */
	public void startTopScroll() {
		AbsListView list = getListView();
		int count = list == null ? 0 : list.getCount();
		// Repeated calls at the same item count do nothing: two stops at the top while 20 rows are
		// loaded fire only once. The count is recorded only when the listener was really called,
		// so a blocked call can be retried later.
		if (count != mLastRefreshCount && refresh()) {
			mLastRefreshCount = count;
		}
	}

	private boolean refresh() {
		if (mIsCloseTopAllowRefresh || mListener == null) {
			return false;
		}
		mListener.refreshData();
		return true;
	}

	private AbsListView getListView() {
		if (mListView == null) {
			// Found on first use and cached. If several children are lists, the last one is kept.
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof AbsListView) {
					mListView = (AbsListView) getChildAt(i);
				}
			}
		}
		return mListView;
	}

	private boolean isListAtTop() {
		AbsListView list = getListView();
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		// The list is at its top when the first row is visible and its top is not above the list's
		// padding. An empty list also counts as at the top.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop, made while the list is at its top, is taken
			// from the list. Upward moves and moves on a scrolled list still go to the child.
			if (!mBeingDragged && ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
				mBeingDragged = true;
			}
			break;
		}
		// Once this is true, the rest of the gesture goes to onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Claims the touch only when the list is at its top; otherwise this view receives no
			// more events of that touch.
			return isListAtTop();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && ev.getY() - mDownY > mTouchSlop) {
				mBeingDragged = true;
			}
			if (mBeingDragged) {
				// The pull is half the finger distance, clamped to [0, mTopMaxHeight]. With a 100
				// px cap, a 150 px move gives 75 and a 260 px move gives 100.
				mPullDistance = (int) Math.min(mTopMaxHeight, Math.max(0, (ev.getY() - mDownY) / 2));
				setTopHeight(mPullDistance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				// A refresh needs the full cap. The 75 px pull above therefore does nothing,
				// though the top view collapses in either case.
				boolean pulledEnough = mPullDistance >= mTopMaxHeight;
				mPullDistance = 0;
				setTopHeight(0);
				// A cancelled gesture collapses the view but never refreshes.
				if (pulledEnough && ev.getAction() == MotionEvent.ACTION_UP) {
					refresh();
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void setTopHeight(int height) {
		if (mTopView != null) {
			mTopView.getLayoutParams().height = height;
			mTopView.requestLayout();
		}
	}
}
