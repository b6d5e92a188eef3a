/*
 * Generic Gson wrapper for a paged list response: the result items plus the hasnext flag.
 */
package com.lt.pms.yl.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 返回json的解析
 */
public class RemoteResult<T> {
	@SerializedName("hasnext")
	public int hasNext;
	@SerializedName("result")
	public List<T> result;
}
