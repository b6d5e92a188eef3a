/*
 * Turns a JSON array of step objects into SignSteps, reading "id" and "des" from each element. A
 * null array gives an empty list, and a missing key becomes an empty string through optString.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会签的步骤
 */
public class SignStep {

	private String id;
	private String des;

	public String getId() {
		return id;
	}

	public String getDes() {
		return des;
	}

	public static ArrayList<SignStep> parse(JSONArray array) {
		ArrayList<SignStep> list = new ArrayList<SignStep>();
		if (array != null) {
			for (int i = 0, count = array.length(); i < count; i++) {
				JSONObject obj = array.optJSONObject(i);
				SignStep s = new SignStep();
				s.id = obj.optString("id");
				s.des = obj.optString("des");
				list.add(s);
			}
		}
		return list;
	}

}
