/*
 * A notice search hit of an id and a title, parsed from the "result" array of a response.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告搜索结果
 */
public class SearchNotice {

	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Shown as the row text by the ArrayAdapter.
	 */
	@Override
	public String toString() {
		return title;
	}

	public static List<SearchNotice> parse(JSONObject response) {
		List<SearchNotice> list = new ArrayList<SearchNotice>();
		try {
			// response must be non-null because there is no null check. A missing "result" leaves
			// the list empty after the catch.
			JSONArray array = response.getJSONArray("result");
			for (int i = 0, count = array.length(); i < count; i++) {
				JSONObject obj = array.getJSONObject(i);
				SearchNotice s = new SearchNotice();
				s.id = obj.optString("id");
				s.title = obj.optString("title");
				list.add(s);
			}
		} catch (JSONException e) {
			// Hits parsed before a malformed element remain in the returned list.
			e.printStackTrace();
		}
		return list;
	}

}
