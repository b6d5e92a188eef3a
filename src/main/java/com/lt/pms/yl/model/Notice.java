/*
 * Parses announcements from the "result" array of a response into Notice objects with five string
 * fields. Status is the only field with a setter, so a caller can change it locally, for instance
 * to mark a notice read, without parsing again.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告
 */
public class Notice {

	private String id;
	private String title;
	private String creator;
	private String time;
	/**
	 * Stored as a string exactly as sent. optString does not check that it matches any known
	 * status.
	 */
	private String status;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCreator() {
		return creator;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Changes only this in-memory object and sends nothing to the server.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Notice> parse(JSONObject response) {
		List<Notice> list = new ArrayList<Notice>();
		// A null response gives an empty list.
		if (response != null) {
			try {
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Notice n = new Notice();
					n.id = obj.optString("id");
					n.title = obj.optString("title");
					n.creator = obj.optString("creator");
					n.time = obj.optString("time");
					n.status = obj.optString("status");
					list.add(n);
				}
			} catch (JSONException e) {
				// Notices parsed before a failure are still returned.
				e.printStackTrace();
			}
		}
		return list;
	}

}
