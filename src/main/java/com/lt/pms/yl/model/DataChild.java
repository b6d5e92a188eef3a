/*
 * One document entry inside a Data group, built from a single JSON object with four string fields.
 */
package com.lt.pms.yl.model;

import org.json.JSONObject;

/**
 * 工程资料的一项
 */
public class DataChild {

	private String subgroupid;
	private String title;
	private String people;
	private String time;

	public String getSubgroupid() {
		return subgroupid;
	}

	public String getTitle() {
		return title;
	}

	public String getPeople() {
		return people;
	}

	public String getTime() {
		return time;
	}

	/**
	 * obj must be non-null. Missing keys give default strings instead of exceptions.
	 */
	public static DataChild parse(JSONObject obj) {
		DataChild d = new DataChild();
		d.subgroupid = obj.optString("subgroupid");
		d.title = obj.optString("title");
		d.people = obj.optString("people");
		d.time = obj.optString("time");
		return d;
	}

}
