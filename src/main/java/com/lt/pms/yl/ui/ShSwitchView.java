/*
 * Custom toggle drawn as a rounded track with a white knob. mOn holds the logical state and
 * mPosition holds the knob's place from 0 to 1. A click flips mOn with a 200 ms animation of
 * mPosition and then tells the listener. setOn changes the state without any callback, instantly
 * unless animated is true. onDraw reads mPosition to place the knob and to blend the track colour
 * from grey to green.
 */
package com.lt.pms.yl.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点击切换开/关并通知监听器，setOn不通知。
 */
public class ShSwitchView extends View {

	private static final int ON_COLOR = 0xFF4CD964;
	private static final int OFF_COLOR = 0xFFE5E5E5;

	private boolean mOn;
	/** 滑块位置，0为关，1为开 */
	private float mPosition;
	/**
	 * Kept so that a new setOn can cancel a running animation. The next animation then starts from
	 * the knob's current position rather than from the end.
	 */
	private ValueAnimator mAnimator;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private OnSwitchStateChangeListener mListener;

	public ShSwitchView(Context context) {
		this(context, null);
	}

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mOn changes before the animation ends, so the listener and isOn see the new
				// state at once.
				setOn(!mOn, true);
				if (mListener != null) {
					mListener.onSwitchStateChange(mOn);
				}
			}
		});
	}

	public boolean isOn() {
		return mOn;
	}

	public void setOn(boolean on) {
		setOn(on, false);
	}

	public void setOn(boolean on, boolean animated) {
		mOn = on;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		float target = on ? 1 : 0;
		if (animated) {
			mAnimator = ValueAnimator.ofFloat(mPosition, target);
			mAnimator.setDuration(200);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mPosition = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.start();
		} else {
			mPosition = target;
			invalidate();
		}
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52×32 dp. resolveSize applies an exact size from the parent, or caps
		// the default at an at-most limit.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2;
		// 底色随滑块位置从灰色渐变到绿色
		mPaint.setColor(blend(OFF_COLOR, ON_COLOR, mPosition));
		// Dims only the track when disabled. setColor(Color.WHITE) resets the alpha, so the knob
		// stays opaque.
		mPaint.setAlpha(isEnabled() ? 255 : 128);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		float knobRadius = radius - 2;
		// The knob centre slides from radius to w − radius. For a 104×64 px view, radius is 32,
		// and mPosition 0.5 gives 32 + 40 × 0.5 = 52.
		float cx = radius + (w - 2 * radius) * mPosition;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, knobRadius, mPaint);
	}

	private static int blend(int from, int to, float ratio) {
		// Mixes each channel linearly: ratio 0 returns from and ratio 1 returns to. The alpha is
		// dropped because Color.rgb builds an opaque colour.
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
		return Color.rgb(r, g, b);
	}

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}
}
