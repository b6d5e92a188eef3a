/*
 * Reports how many bytes the app may still write to the primary external storage directory.
 */
package com.lt.pms.yl.service;

import android.os.Environment;

public class StorageUtils {

	/**
	 * 外部存储的可用字节数
	 */
	public static long getAvailableStorage() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}
}
