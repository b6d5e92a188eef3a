package com.lt.pms.yl.ui.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Defines the interface that a LoadingLayout must abide by. A LoadingLayout is
 * what has the Progress Spinner + Pull to Refresh text in the Header and Footer.
 *
 */
public interface ILoadingLayout {

	/**
	 * Set the text to display when pulling.
	 * 
	 * @param label
	 *            - Label to display
	 */
	public void setPullLabel(CharSequence label);

	/**
	 * Set the text to display when refreshing.
	 * 
	 * @param label
	 *            - Label to display
	 */
	public void setRefreshingLabel(CharSequence label);

	/**
	 * Set the text to display as the last updated label.
	 * 
	 * @param label
	 *            - Label to display
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set the text to display when releasing.
	 * 
	 * @param label
	 *            - Label to display
	 */
	public void setReleaseLabel(CharSequence label);

	/**
	 * Set the text's typeface.
	 * 
	 * @param tf
	 *            - Typeface to use
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * Set the Drawable to display in the View which is shown when the user is
	 * pulling.
	 * 
	 * @param imageDrawable
	 *            - Drawable to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);
}
