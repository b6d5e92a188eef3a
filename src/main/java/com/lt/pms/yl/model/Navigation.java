/*
 * Parses the column tabs of a project detail screen from the "result" array of a response. Each
 * tab has a numeric type, an isadd flag and a name.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目详情的栏目
 */
public class Navigation {

	private int type;
	private int isadd;
	private String name;

	public int getType() {
		return type;
	}

	public int getIsadd() {
		return isadd;
	}

	public String getName() {
		return name;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Navigation> parse(JSONObject response) {
		List<Navigation> list = new ArrayList<Navigation>();
		// A null response gives an empty list.
		if (response != null) {
			try {
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Navigation n = new Navigation();
					// optInt yields 0 for a missing or non-numeric value, so a tab without "type"
					// reads as type 0.
					n.type = obj.optInt("type");
					// Also 0 when absent, so the caller sees such a tab the same as one sent with
					// isadd 0.
					n.isadd = obj.optInt("isadd");
					n.name = obj.optString("name");
					list.add(n);
				}
			} catch (JSONException e) {
				// Tabs before a malformed element are kept and later ones are dropped.
				e.printStackTrace();
			}
		}
		return list;
	}

}
