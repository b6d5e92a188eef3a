/*
 * Parses task comments from a response's "result" array. Each element yields creator, time and
 * content strings in server order.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务评论
 */
public class Comment {

	private String creator;
	private String time;
	private String content;

	public String getCreator() {
		return creator;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Comment> parse(JSONObject response) {
		List<Comment> list = new ArrayList<Comment>();
		// A null response returns an empty list rather than null.
		if (response != null) {
			try {
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Comment c = new Comment();
					c.creator = obj.optString("creator");
					c.time = obj.optString("time");
					c.content = obj.optString("content");
					list.add(c);
				}
			} catch (JSONException e) {
				// Parsing stops at the first malformed element or a missing "result" array. The
				// comments already read are still returned.
				e.printStackTrace();
			}
		}
		return list;
	}

}
