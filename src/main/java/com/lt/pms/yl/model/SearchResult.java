/*
 * A project search hit of an id and a title. The title has a setter so callers can change the text
 * shown.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目搜索结果
 */
public class SearchResult {

	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<SearchResult> parse(JSONObject response) {
		List<SearchResult> list = new ArrayList<SearchResult>();
		// A null response returns an empty list.
		if (response != null) {
			try {
				// A missing "result" array throws to the catch, so no hits are added.
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					SearchResult s = new SearchResult();
					s.id = obj.optString("id");
					s.title = obj.optString("title");
					list.add(s);
				}
			} catch (JSONException e) {
				// Hits read before a failure stay in the list.
				e.printStackTrace();
			}
		}
		return list;
	}

}
