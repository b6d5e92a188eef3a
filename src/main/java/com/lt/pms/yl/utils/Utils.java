/*
 * Small static helpers: time formatting, file names and MIME types, checks for installed packages
 * and the network, and saving a bitmap as a JPEG.
 */
package com.lt.pms.yl.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

	/** WPS能直接打开的文件 */
	private static final List<String> WPS_TYPES = Arrays.asList("doc", "docx", "wps", "wpt", "dot", "dotx", "xls",
			"xlsx", "et", "ett", "ppt", "pptx", "dps", "dpt", "txt", "pdf");

	/**
	 * 当前时间，如2016-03-07 09:05
	 */
	public static String getCurrentTime() {
		// A new formatter is made on each call, because SimpleDateFormat is not thread-safe and no
		// instance is shared.
		return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date());
	}

	/**
	 * 把毫秒数(字符串)转成时间，如2016-03-07 09:05
	 */
	public static String getTimeByString(String millis) {
		// millis must be a decimal count of milliseconds since the epoch; a null or non-numeric
		// string throws NumberFormatException.
		return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
	}

	/**
	 * 路径中的文件名
	 */
	public static String getFileName(String path) {
		// Without a slash, lastIndexOf gives -1, so the whole path is returned. A path ending in a
		// slash gives an empty string.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static String getExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Lower-cased with Locale.US so that DOC matches doc on any device locale. a.tar.gz gives
		// gz, and a name without a dot gives an empty string.
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/**
	 * 按扩展名得到文件的MIME类型，未知时为任意类型
	 */
	public static String getMIMEType(File file) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file));
		return type == null ? "*/*" : type;
	}

	public static boolean isWPSFile(File file) {
		// WPS_TYPES is all lower case, which matches what getExtension returns.
		return WPS_TYPES.contains(getExtension(file));
	}

	/**
	 * 是否安装了某个应用
	 */
	public static boolean checkPackage(Context context, String packageName) {
		try {
			// Throws NameNotFoundException when the package is not installed, which is the false
			// case.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 是否有可用的网络
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network.
		return info != null && info.isConnected();
	}

	/**
	 * 把图片存成jpg，bitmap为null(图片没解出来)时不保存
	 */
	public static void savePic(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Quality 100 is the highest JPEG quality. An existing file at path is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
