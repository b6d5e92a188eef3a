/*
 * Parses projects from the "result" array of a response into Project objects with six strings.
 * Money is kept as the server's text. Fields are set only here and read through getters.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目
 */
public class Project {

	private String id;
	private String name;
	private String gcProperty;
	private String jsProperty;
	private String type;
	/**
	 * A string rather than a number, so formatting or arithmetic is left to the caller.
	 */
	private String money;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGcProperty() {
		return gcProperty;
	}

	public String getJsProperty() {
		return jsProperty;
	}

	public String getType() {
		return type;
	}

	public String getMoney() {
		return money;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Project> parse(JSONObject response) {
		List<Project> list = new ArrayList<Project>();
		// A null response returns an empty list.
		if (response != null) {
			try {
				// A missing "result" array throws before any project is added.
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Project p = new Project();
					p.id = obj.optString("id");
					p.name = obj.optString("name");
					p.gcProperty = obj.optString("gcProperty");
					p.jsProperty = obj.optString("jsProperty");
					p.type = obj.optString("type");
					p.money = obj.optString("money");
					list.add(p);
				}
			} catch (JSONException e) {
				// Projects parsed before a malformed element stay in the list. The rest are
				// skipped.
				e.printStackTrace();
			}
		}
		return list;
	}

}
