/*
 * Gson target for one announcement entry. Lowercase and capitalized JSON keys such as id and ID
 * land in separate fields, and RemoteList wraps a page of entries with its hasnext flag.
 */
package com.lt.pms.yl.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 公告
 */
public class Meeting {

	@SerializedName("id")
	public String id;
	@SerializedName("ID")
	public String idN;
	@SerializedName("title")
	public String title;
	@SerializedName("InfoTitle")
	public String infoTitleN;
	@SerializedName("noticeType")
	public String noticeTypeN;
	@SerializedName("Creator")
	public String creatorN;
	@SerializedName("Created")
	public String createdN;
	@SerializedName("status")
	private String status;
	@SerializedName("type")
	public String type = "0";

	/**
	 * A missing status reads as 1; a present value must be an integer string or Integer.parseInt
	 * throws.
	 */
	public int getStatus() {
		if (status == null) {
			return 1;
		}
		return Integer.parseInt(status);
	}

	public class RemoteList {
		@SerializedName("result")
		public List<Meeting> resultList;
		@SerializedName("hasnext")
		public int hasNext;
	}
}
