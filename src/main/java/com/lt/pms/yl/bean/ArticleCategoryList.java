/*
 * Gson target for the category response: a status code plus the receive and send category lists,
 * each entry a RemoteFragmentType.
 */
package com.lt.pms.yl.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 文档栏目
 */
public class ArticleCategoryList {
	@SerializedName("error_code")
	public int statusCode;

	@SerializedName("receive_type")
	public List<RemoteFragmentType> receiveTypes;
	@SerializedName("send_type")
	public List<RemoteFragmentType> sendTypes;
}
