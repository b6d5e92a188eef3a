package com.lt.pms.yl.model.separator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * ListView的某一项，由自己创建其视图（ItemView）。
 */
public abstract class Item {

	/**
	 * 创建该项的视图。
	 */
	public abstract ItemView newView(Context context, ViewGroup parent);

	/**
	 * The root of the layout must be an ItemView (ContentItemView for the staff rows).
	 */
	protected static ItemView createCellFromXml(Context context, int layoutId, ViewGroup parent) {
		return (ItemView) LayoutInflater.from(context).inflate(layoutId, parent, false);
	}
}
