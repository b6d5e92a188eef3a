/*
 * Measures and empties the app's internal and external cache directories by walking them
 * recursively. getTotalSize adds up file lengths and formats the total with 1024-based units. The
 * clearing methods delete what is inside but keep the root directory.
 */
package com.lt.pms.yl.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存的大小和清理：内部缓存目录和外部缓存目录。
 */
public class DataCleanManager {

	/**
	 * 缓存目录的总大小，如"1.25MB"
	 */
	public static String getTotalSize(Context context) throws Exception {
		// getExternalCacheDir returns null when external storage is unavailable; getFolderSize
		// then counts 0.
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	/**
	 * 清除内部和外部缓存目录中的文件
	 */
	public static void clearAll(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
		deleteFilesByDirectory(context.getExternalCacheDir());
	}

	/**
	 * 清除某个目录中的文件
	 */
	public static void cleanCustomCache(String dirPath) {
		deleteFilesByDirectory(new File(dirPath));
	}

	private static void deleteFilesByDirectory(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				// A subdirectory is emptied first because File.delete cannot remove a non-empty
				// directory.
				deleteFilesByDirectory(file);
			}
			file.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFolderSize(child);
		}
		return size;
	}

	private static String getFormatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit is GB; e.g. 1310720 bytes
		// gives 1280 KB, then 1.25 MB.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		if (unit == 0) {
			// Under 1024 bytes the raw integer is shown, e.g. "512B".
			return size + units[0];
		}
		// Rounded half-up to two decimals; 1.005 MB-sized values print as "1.01MB" style strings
		// without exponent notation.
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}
}
