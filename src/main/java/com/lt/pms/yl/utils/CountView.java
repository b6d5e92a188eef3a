/*
 * Shows an image filling the frame with a small red rounded count badge pinned to the top-right
 * corner, hidden until setTextViewVisibility shows it. The image is inset 6dp from the top and
 * right edges, so the badge overlaps its corner instead of covering the picture.
 */
package com.lt.pms.yl.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 头像加右上角的未读数角标。
 */
public class CountView extends FrameLayout {

	private ImageView mImageView;
	private TextView mTextView;

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int margin = (int) (6 * density);
		LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageParams.setMargins(0, margin, margin, 0);
		addView(mImageView, imageParams);

		mTextView = new TextView(context);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setTextSize(10);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setMinWidth((int) (18 * density));
		mTextView.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
		GradientDrawable badge = new GradientDrawable();
		badge.setColor(Color.RED);
		// The radius is half the 18dp height, so the ends are round; with an 18dp minimum width, a
		// single digit gives a circle and longer counts give a pill.
		badge.setCornerRadius(9 * density);
		mTextView.setBackgroundDrawable(badge);
		mTextView.setVisibility(View.GONE);
		// Height is fixed at 18dp and width grows with the text.
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (18 * density), Gravity.TOP | Gravity.RIGHT));
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void setTextView(String text) {
		mTextView.setText(text);
	}

	public void setTextViewVisibility(int visibility) {
		mTextView.setVisibility(visibility);
	}
}
