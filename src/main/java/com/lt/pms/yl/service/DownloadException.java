/*
 * Signals a failed download; callers compare getMessage() with StatusCode constants.
 */
package com.lt.pms.yl.service;

/**
 * 下载失败，message为StatusCode中的状态码
 */
public class DownloadException extends Exception {

	public DownloadException(String statusCode) {
		super(statusCode);
	}
}
