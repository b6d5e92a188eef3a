/*
 * Parses monthly-report entries from the "result" array of a response. Each Monthly holds eight
 * strings, including price, actual investment and planned investment. These are stored as sent and
 * never converted to numbers, so any comparison or sum is up to the caller. Objects are filled
 * only in parse and exposed through getters.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月报
 */
public class Monthly {

	private String time;
	private String type;
	private String detail;
	private String problem;
	private String price;
	/**
	 * Kept as text. Comparing it with planInvest needs a numeric conversion by the caller.
	 */
	private String actualInvest;
	private String planInvest;
	private String content;

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public String getDetail() {
		return detail;
	}

	public String getProblem() {
		return problem;
	}

	public String getPrice() {
		return price;
	}

	public String getActualInvest() {
		return actualInvest;
	}

	public String getPlanInvest() {
		return planInvest;
	}

	public String getContent() {
		return content;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Monthly> parse(JSONObject response) {
		List<Monthly> list = new ArrayList<Monthly>();
		// A null response returns an empty list rather than null.
		if (response != null) {
			try {
				// A missing "result" array throws to the catch before any item is added.
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Monthly m = new Monthly();
					m.time = obj.optString("time");
					m.type = obj.optString("type");
					m.detail = obj.optString("detail");
					m.problem = obj.optString("problem");
					m.price = obj.optString("price");
					m.actualInvest = obj.optString("actualInvest");
					m.planInvest = obj.optString("planInvest");
					m.content = obj.optString("content");
					list.add(m);
				}
			} catch (JSONException e) {
				// On failure the reports parsed so far are returned and the rest are dropped.
				e.printStackTrace();
			}
		}
		return list;
	}

}
