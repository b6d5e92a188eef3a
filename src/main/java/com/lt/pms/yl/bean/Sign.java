/*
 * Serializable Gson model for one signature receipt, with bean accessors for each field and a
 * RemoteList wrapper holding a page of receipts plus the hasnext flag. JSON keys are mapped to
 * Java names; for example, xmname becomes title and templatetype becomes type.
 */
package com.lt.pms.yl.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 签字回执
 */
public class Sign implements Serializable {

	@SerializedName("id")
	private String id;
	@SerializedName("xmname")
	private String title;
	@SerializedName("infotitle")
	private String infoTitle;
	@SerializedName("templatetype")
	private String type;
	@SerializedName("creator")
	private String creator;
	@SerializedName("created")
	private String createdAt;
	/**
	 * manage and attach carry no SerializedName, so Gson reads them from keys named exactly manage
	 * and attach.
	 */
	private int manage;
	private String attach;
	/**
	 * Stays 0 when attach_size is absent from the JSON.
	 */
	@SerializedName("attach_size")
	private long attachSize;

	public Sign() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public int getManage() {
		return manage;
	}

	public void setManage(int manage) {
		this.manage = manage;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public long getAttachSize() {
		return attachSize;
	}

	public void setAttachSize(long attachSize) {
		this.attachSize = attachSize;
	}

	@Override
	public String toString() {
		// Lists every field under its Java name rather than its JSON key; null fields print as
		// null.
		return "Sign{" + "id='" + id + '\'' + ", title='" + title + '\''
				+ ", infoTitle='" + infoTitle + '\'' + ", type='" + type + '\''
				+ ", creator='" + creator + '\'' + ", createdAt='" + createdAt
				+ '\'' + ", manage=" + manage + ", attach='" + attach + '\''
				+ ", attachSize=" + attachSize + '}';
	}

	/**
	 * Non-static inner class, so each instance is tied to an outer Sign; hasNext and resultList
	 * are reachable only through the accessors below.
	 */
	public class RemoteList {
		@SerializedName("hasnext")
		private int hasNext;
		@SerializedName("result")
		private List<Sign> resultList;

		public int getHasNext() {
			return hasNext;
		}

		public void setHasNext(int hasNext) {
			this.hasNext = hasNext;
		}

		public List<Sign> getResultList() {
			return resultList;
		}

		public void setResultList(List<Sign> signs) {
			this.resultList = signs;
		}
	}
}
