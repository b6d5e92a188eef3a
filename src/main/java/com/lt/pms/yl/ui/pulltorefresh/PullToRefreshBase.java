/*
 * Wraps a list in a vertical LinearLayout and adds pull-down refresh plus loading when the end is
 * reached. The constructor gets the list from createRefreshableView, inserts a HeaderLayout as its
 * first header and a hidden loading footer, and installs a scroll listener that calls pullUp.
 * Touch interception detects a downward drag while the list is at its top. onTouchEvent then
 * reveals the header through padding and, on release past the header height, enters the refreshing
 * state and calls onPullDownToRefresh. mState and mLoadingMore block any new refresh or load until
 * the caller invokes onRefreshComplete.
 */
package com.lt.pms.yl.ui.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的列表容器。刷新头是列表的第一个header(所以列表的position比adapter多1)，
 * 在列表顶部下拉超过刷新头的高度后松开即调用onPullDownToRefresh；
 * 模式为BOTH时，滚动到最后一项可见即调用onPullUpToRefresh，直到onRefreshComplete前只调用一次。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		/** 不能刷新 */
		DISABLED,
		/** 只能下拉刷新 */
		PULL_FROM_START,
		/** 下拉刷新和上拉加载 */
		BOTH
	}

	public static interface OnRefreshListener2<V extends View> {

		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * Header states, in order: hidden, being pulled, pulled far enough to refresh on release, and
	 * refreshing; HeaderLayout.setState switches its label on these same values.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private HeaderLayout mHeader;
	private LinearLayout mFooter;
	/**
	 * Full height of the header content in pixels (60dp); it is also the reveal distance needed to
	 * reach STATE_RELEASE.
	 */
	private int mHeaderHeight;
	private int mState = STATE_RESET;
	/**
	 * True from pullUp until onRefreshComplete; isRefreshing counts it, so neither a pull-down nor
	 * a second load can start meanwhile.
	 */
	private boolean mLoadingMore;
	private int mTouchSlop;
	private float mDownY;
	private boolean mBeingDragged;
	/**
	 * Whether the last item was visible on the previous onScroll, and the item count at that time;
	 * a load starts only when one of them changes.
	 */
	private boolean mLastVisible;
	private int mLastTotal;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = dp(60);

		mRefreshableView = createRefreshableView(context, attrs);
		// Every access to the child casts it to ListView, so createRefreshableView must return a
		// ListView or a subclass.
		ListView list = (ListView) mRefreshableView;
		mHeader = new HeaderLayout(context, mHeaderHeight);
		// Added as a non-selectable header with no data object, before any adapter is set.
		list.addHeaderView(mHeader, null, false);
		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, dp(10), 0, dp(10));
		mFooter.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView footerTv = new TextView(context);
		footerTv.setText("正在加载...");
		footerTv.setPadding(dp(8), 0, 0, 0);
		mFooter.addView(footerTv);
		mFooter.setVisibility(View.GONE);
		// Hiding mFooter collapses the wrapper's content while the wrapper itself stays registered
		// as a footer, so getFooterViewsCount keeps counting it.
		LinearLayout footerWrapper = new LinearLayout(context);
		footerWrapper.addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		list.addFooterView(footerWrapper, null, false);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 列表比屏幕短时无法再滚动，用户的拖动或快速滑动仍会走到这里
				if (scrollState != SCROLL_STATE_IDLE && mLastVisible) {
					pullUp();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				ListView lv = (ListView) view;
				// Last item visible when the index after the last visible row reaches the first
				// footer; e.g. 1 header, 10 rows and 1 footer give a total of 12, and first 5 plus
				// 6 visible gives 11 >= 11.
				boolean last = hasData()
						&& firstVisibleItem + visibleItemCount >= totalItemCount - lv.getFooterViewsCount();
				// 最后一项刚变为可见，或者数据条数变了(加载后仍能看到最后一项)时加载下一页；
				// 加载失败数据不变，不会反复请求
				if (last && (!mLastVisible || totalItemCount != mLastTotal)) {
					pullUp();
				}
				mLastVisible = last;
				mLastTotal = totalItemCount;
			}
		});
		// Zero height with weight 1 gives the list all remaining height, shared equally with an
		// empty view added by setEmptyView.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	/**
	 * 列表为空时显示的View。
	 */
	public void setEmptyView(View emptyView) {
		// Adds the view beside the list with the same weight only when it has no parent; ListView
		// then swaps visibility between the list and the view as the adapter empties or fills.
		if (emptyView.getParent() == null) {
			addView(emptyView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		((ListView) mRefreshableView).setEmptyView(emptyView);
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING || mLoadingMore;
	}

	/**
	 * 显示刷新头并调用onPullDownToRefresh。
	 */
	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * @param doScroll 是否滚动到列表顶部，让刷新头可见
	 */
	public final void setRefreshing(boolean doScroll) {
		// Ignored while a refresh or a load is running, so the listener never gets a second
		// onPullDownToRefresh.
		if (isRefreshing()) {
			return;
		}
		// Header is fully shown and its label set before the callback runs.
		setHeaderHeight(mHeaderHeight);
		setState(STATE_REFRESHING);
		if (doScroll) {
			((ListView) mRefreshableView).setSelection(0);
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * 刷新或加载结束，收起刷新头和加载提示。
	 */
	public final void onRefreshComplete() {
		mLoadingMore = false;
		mFooter.setVisibility(View.GONE);
		setHeaderHeight(0);
		setState(STATE_RESET);
	}

	private void pullUp() {
		// Acts only in BOTH mode, when nothing is running and a listener exists; mLoadingMore is
		// set before posting, so scroll events that arrive before the callback runs are ignored.
		if (mMode == Mode.BOTH && !isRefreshing() && mOnRefreshListener != null) {
			mLoadingMore = true;
			mFooter.setVisibility(View.VISIBLE);
			// 可能正在列表布局中，回调放到之后执行
			post(new Runnable() {

				@Override
				public void run() {
					mOnRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			});
		}
	}

	private boolean hasData() {
		ListView lv = (ListView) mRefreshableView;
		ListAdapter adapter = lv.getAdapter();
		// getAdapter's count includes the header and the footer wrapper, so 2 means no data rows;
		// hasData is true only with at least one real item.
		return adapter != null && adapter.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount();
	}

	private boolean canPullDown() {
		return (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && !isRefreshing();
	}

	/**
	 * 列表在最顶部(或为空不显示)时才能下拉。
	 */
	private boolean isReadyForPullStart() {
		ListView lv = (ListView) mRefreshableView;
		// A hidden or childless list counts as being at the top, so an empty list can still be
		// pulled down.
		if (lv.getVisibility() != View.VISIBLE || lv.getChildCount() == 0) {
			return true;
		}
		// At the top only when the header row is first and its top has not scrolled above the
		// list's padding.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Disabled mode or a running refresh: never intercept, so the list gets every touch.
		if (!canPullDown()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes over only a downward move past the touch slop while the list is at its top;
			// upward drags and mid-list drags stay with the list.
			if (!mBeingDragged && ev.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
				mBeingDragged = true;
			}
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 空列表时子View不处理触摸，由这里接着处理下拉
			mDownY = ev.getY();
			mBeingDragged = false;
			// Returning true here is what keeps the following MOVE and UP events coming to this
			// view when no child has consumed the DOWN.
			return canPullDown() && isReadyForPullStart();
		case MotionEvent.ACTION_MOVE:
			if (!canPullDown()) {
				return false;
			}
			if (!mBeingDragged && ev.getY() - mDownY > mTouchSlop) {
				mBeingDragged = true;
			}
			if (mBeingDragged) {
				// The header shows half of the finger travel: 150px down reveals 75px. At density
				// 3 the header is 180px, so release needs 360px of travel.
				int distance = (int) Math.max(0, (ev.getY() - mDownY) / 2);
				setHeaderHeight(distance);
				setState(distance >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released past the threshold, the header snaps to full height and refreshing starts;
			// otherwise it collapses back to hidden.
			if (mBeingDragged) {
				mBeingDragged = false;
				if (mState == STATE_RELEASE) {
					setHeaderHeight(mHeaderHeight);
					setState(STATE_REFRESHING);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onPullDownToRefresh(this);
					}
				} else {
					setHeaderHeight(0);
					setState(STATE_RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 刷新头露出的高度：内容高mHeaderHeight，用负的上边距把多出的部分推到列表顶部以外。
	 */
	private void setHeaderHeight(int height) {
		// Top padding runs from -mHeaderHeight (hidden) through 0 (fully shown); pulling further
		// gives positive padding, leaving space above the content.
		mHeader.setPadding(0, height - mHeaderHeight, 0, 0);
	}

	private void setState(int state) {
		mState = state;
		mHeader.setState(state);
	}

	private int dp(int dp) {
		// Rounds to the nearest pixel: 60dp at density 1.5 gives 90.5, truncated to 90.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 刷新头：进度条、提示文字和最后更新时间，露出的高度由下拉的距离决定。
	 */
	private static class HeaderLayout extends LinearLayout implements ILoadingLayout {
		private ProgressBar mProgress;
		private TextView mLabel;
		private TextView mLastUpdated;
		private CharSequence mPullLabel = "下拉刷新";
		private CharSequence mReleaseLabel = "释放立即刷新";
		private CharSequence mRefreshingLabel = "正在刷新...";

		HeaderLayout(Context context, int contentHeight) {
			super(context);
			// Starts hidden with a negative top padding equal to the content height, matching
			// setHeaderHeight(0).
			setPadding(0, -contentHeight, 0, 0);
			LinearLayout content = new LinearLayout(context);
			content.setGravity(Gravity.CENTER);
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(View.GONE);
			content.addView(mProgress);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			texts.setPadding(contentHeight / 6, 0, 0, 0);
			mLabel = new TextView(context);
			mLabel.setText(mPullLabel);
			texts.addView(mLabel);
			mLastUpdated = new TextView(context);
			mLastUpdated.setTextSize(12);
			mLastUpdated.setTextColor(Color.GRAY);
			mLastUpdated.setVisibility(View.GONE);
			texts.addView(mLastUpdated);
			content.addView(texts);
			addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
		}

		/**
		 * Labels are read only here, so a new label from a setter appears at the next state
		 * change, not immediately.
		 */
		void setState(int state) {
			mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
			if (state == STATE_RELEASE) {
				mLabel.setText(mReleaseLabel);
			} else if (state == STATE_REFRESHING) {
				mLabel.setText(mRefreshingLabel);
			} else {
				mLabel.setText(mPullLabel);
			}
		}

		@Override
		public void setPullLabel(CharSequence label) {
			mPullLabel = label;
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			mRefreshingLabel = label;
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated.setText(label);
			// A null or empty label hides the last-updated line; any other text shows it.
			mLastUpdated.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			mReleaseLabel = label;
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
			mLastUpdated.setTypeface(tf);
		}

		@Override
		public void setLoadingDrawable(Drawable imageDrawable) {
			mProgress.setIndeterminateDrawable(imageDrawable);
		}
	}
}
