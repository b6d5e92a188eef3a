/*
 * One chat message of date, text and type. parse fills it from each "result" element, and the
 * setters let callers build or change messages locally as well.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条聊天消息
 */
public class Msg {

	private String date;
	private String msg;
	private String type;

	public String getDate() {
		return date;
	}

	/**
	 * Plain setter with no validation. Any string, including null, is stored as given.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Msg> parse(JSONObject response) {
		List<Msg> list = new ArrayList<Msg>();
		// A null response yields an empty list.
		if (response != null) {
			try {
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Msg m = new Msg();
					m.date = obj.optString("date");
					m.msg = obj.optString("msg");
					m.type = obj.optString("type");
					list.add(m);
				}
			} catch (JSONException e) {
				// Messages read before a malformed element are kept. The failing one and all later
				// ones are not.
				e.printStackTrace();
			}
		}
		return list;
	}

}
