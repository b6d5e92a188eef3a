/*
 * Draws a progress row of three pieces: a thick reached bar starting at the left padding, the
 * percentage text right after it, and a thinner unreached bar filling the rest up to the right
 * padding. setProgress clamps the value and requests a redraw. onMeasure asks for a 20dp height.
 * onDraw computes every position from the current width, the measured text width and the screen
 * density.
 */
package com.lt.pms.yl.ui.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度条：已完成部分、百分比文字、未完成部分排成一行，最大值100。
 */
public class NumberProgressBar extends View {

	private static final int REACHED_COLOR = 0xFF3498DB;
	private static final int UNREACHED_COLOR = 0xFFCCCCCC;

	private int mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDensity;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(12 * mDensity);
	}

	public void setProgress(int progress) {
		// Clamps to 0..100, so -5 becomes 0 and 150 becomes 100; onDraw relies on this range when
		// it divides by 100.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec, while height resolves against 20dp unless the parent
		// fixes or limits it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (20 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = mProgress + "%";
		float textWidth = mPaint.measureText(text);
		float gap = 4 * mDensity;
		float barHeight = 2 * mDensity;
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// The track excludes the text and the gaps on both sides of it, so at 100% the text still
		// ends at the right edge; e.g. width 300, no padding, text 30 and gap 8 give 300-30-16 =
		// 254.
		float barWidth = right - left - textWidth - 2 * gap;
		float reachedEnd = left + barWidth * mProgress / 100f;

		mPaint.setColor(REACHED_COLOR);
		// At 0% no reached rectangle is drawn and the text starts at the left edge instead of one
		// gap after it.
		if (mProgress > 0) {
			canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, mPaint);
		}
		float textX = mProgress > 0 ? reachedEnd + gap : left;
		// Shifting the baseline by half of descent+ascent centres the glyphs vertically on
		// centerY.
		canvas.drawText(text, textX, centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		float unreachedStart = textX + textWidth + gap;
		if (unreachedStart < right) {
			mPaint.setColor(UNREACHED_COLOR);
			// The unreached bar is 75% as tall as the reached bar and is skipped when the text
			// already touches the right edge.
			canvas.drawRect(unreachedStart, centerY - barHeight / 2 * 0.75f, right, centerY + barHeight / 2 * 0.75f,
					mPaint);
		}
	}
}
