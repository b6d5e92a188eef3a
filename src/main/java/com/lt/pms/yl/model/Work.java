/*
 * Holds one task row and parses task lists from the server: parse reads each object under "result"
 * into a Work, copying id, title, creator, time and status as strings. Work is Serializable, so
 * instances can travel in Intent extras or Bundles. Status is the only field with a setter, so it
 * is the one value callers can change after parsing.
 */
package com.lt.pms.yl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务
 */
public class Work implements Serializable {

	private String id;
	private String title;
	private String creator;
	private String time;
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

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Work> parse(JSONObject response) {
		List<Work> list = new ArrayList<Work>();
		if (response != null) {
			try {
				// A null response yields an empty list. If "result" is absent or an element is not
				// an object, the JSONException is logged and the rows parsed so far are returned.
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Work w = new Work();
					w.id = obj.optString("id");
					w.title = obj.optString("title");
					w.creator = obj.optString("creator");
					w.time = obj.optString("time");
					w.status = obj.optString("status");
					list.add(w);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
