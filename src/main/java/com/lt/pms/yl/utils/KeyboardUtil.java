/*
 * Keeps a given view above the soft keyboard by scrolling its container each time the window's
 * layout changes.
 */
package com.lt.pms.yl.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtil {

	/**
	 * 软键盘弹出时把root向上滚动，让scrollToView露在键盘上面；键盘收起时滚回原位。
	 */
	public static void controlKeyboardLayout(final View root, final View scrollToView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				root.getWindowVisibleDisplayFrame(rect);
				// 被键盘挡住的高度
				int invisibleHeight = root.getRootView().getHeight() - rect.bottom;
				// More than a quarter of the screen hidden counts as the keyboard being up. On a
				// 1920-pixel screen, 800 hidden pixels exceed 480.
				if (invisibleHeight > root.getRootView().getHeight() / 4) {
					int[] location = new int[2];
					scrollToView.getLocationInWindow(location);
					// getLocationInWindow already reflects the current scroll, so adding
					// getScrollY gives how far the view's bottom lies below the visible area when
					// unscrolled. Math.max keeps negative values from scrolling the other way.
					int scrollHeight = location[1] + scrollToView.getHeight() + root.getScrollY() - rect.bottom;
					root.scrollTo(0, Math.max(0, scrollHeight));
				} else {
					root.scrollTo(0, 0);
				}
			}
		});
	}
}
