/*
 * Gson target for one category entry; the display title comes from the title key, or from the
 * Title key when title is absent, and TypeList wraps a list of entries with a status code.
 */
package com.lt.pms.yl.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分类
 */
public class RemoteFragmentType {

	@SerializedName("title")
	private String title;
	/**
	 * Stays "0" when the JSON has no pending key, because Gson builds the object through the
	 * no-arg constructor.
	 */
	@SerializedName("pending")
	private String pending = "0";// 待办数目
	@SerializedName("Title")
	private String bigTitle;
	@SerializedName("id")
	private String id;

	public RemoteFragmentType() {
	}

	public RemoteFragmentType(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title == null ? bigTitle : title;
	}

	public String getPending() {
		return pending;
	}

	public String getBigTitle() {
		return bigTitle;
	}

	@Override
	public String toString() {
		// Uses the same fallback as getTitle, so anything that renders entries through toString
		// shows the display title.
		return title == null ? bigTitle : title;
	}

	public class TypeList {
		@SerializedName("error_code")
		public int statusCode;
		@SerializedName("result")
		public List<RemoteFragmentType> result;
	}
}
