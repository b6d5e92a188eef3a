/*
 * Gson target for handling types, each an id and a title read from handleid and handletitle, with
 * RemoteList wrapping the result array.
 */
package com.lt.pms.yl.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 办理类型
 */
public class HandleType {
	@SerializedName("handleid")
	public String id;
	@SerializedName("handletitle")
	public String title;

	public class RemoteList {
		@SerializedName("result")
		public ArrayList<HandleType> result;
	}
}
