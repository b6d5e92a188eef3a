/*
 * Single-method listener that receives one result image as both a Bitmap and a file path.
 */
package com.lt.pms.yl.other;

import android.graphics.Bitmap;

/**
 * 拍照或选图完成后的回调：压缩后的图片和它保存的路径。
 */
public interface OnPhotoResultListener {

	void onPhotoResult(Bitmap bitmap, String imgPath);
}
