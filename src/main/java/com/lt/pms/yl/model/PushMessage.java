/*
 * An immutable push notification whose five strings are set once in the constructor. It is
 * Serializable so it can be stored or passed as one object.
 */
package com.lt.pms.yl.model;

import java.io.Serializable;

/**
 * 推送消息：type为sign、mail、notice、message或article
 */
public class PushMessage implements Serializable {

	/**
	 * A fixed serialization version, so data written earlier can still be read if the class
	 * changes compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String date;
	private String type;

	/**
	 * Values are stored as given, with no null or type check.
	 */
	public PushMessage(String id, String title, String content, String date, String type) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.date = date;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getType() {
		return type;
	}
}
