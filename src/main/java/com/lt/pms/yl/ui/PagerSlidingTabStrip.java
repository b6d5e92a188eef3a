/*
 * Horizontal tab bar bound to a ViewPager. setViewPager installs its own page listener, builds one
 * TextView tab per adapter page, and forwards every pager callback to an optional delegate set
 * with setOnPageChangeListener. select colours the current tab, scrolls it toward the middle of
 * the strip and stores its index, which onDraw uses to draw a 3dp underline. A tab click only
 * changes the pager item, and the pager's callback then drives select.
 */
package com.lt.pms.yl.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标签(adapter的getPageTitle)，点击标签切换页面，当前页的标签下画一条指示线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFF1E88E5;

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	/**
	 * setViewPager replaces the pager's own listener, so callers that want page events must
	 * register here instead of on the pager.
	 */
	private ViewPager.OnPageChangeListener mDelegateListener;
	private int mCurrentPosition;
	private Paint mIndicatorPaint = new Paint();
	private int mIndicatorHeight;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// HorizontalScrollView skips onDraw by default; clearing this flag lets the indicator be
		// drawn.
		setWillNotDraw(false);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
		mIndicatorPaint.setColor(SELECTED_COLOR);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegateListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (mDelegateListener != null) {
					mDelegateListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrollStateChanged(state);
				}
			}
		});
		// Tabs are built only here, so pages added to the adapter afterwards get no tab.
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		// The pager must already have an adapter when setViewPager is called.
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// A weight of 1 together with fillViewport spreads a few tabs across the full width.
			// When the titles are wider than the strip, it scrolls instead.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the pager's current page at setup, because onPageSelected is not called for the
		// page already showing.
		select(mPager.getCurrentItem());
	}

	private void select(int position) {
		mCurrentPosition = position;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : Color.DKGRAY);
		}
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Scrolls so the tab is centred. For a 1080 px strip and a 200 px tab at left 1500,
			// the target is 1500 − 440 = 1060; HorizontalScrollView clamps targets that are out of
			// range.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The underline spans the tab from left to right within the bottom mIndicatorHeight
		// pixels. It moves only when select runs, not during a swipe.
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (tab != null) {
			int bottom = getHeight();
			canvas.drawRect(tab.getLeft(), bottom - mIndicatorHeight, tab.getRight(), bottom, mIndicatorPaint);
		}
	}
}
