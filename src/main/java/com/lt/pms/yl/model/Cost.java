/*
 * Parses investment-control rows from the "result" array of a response into Cost objects.
 * Estimate, contract and total amounts are kept as the server's strings and are not summed or
 * checked against each other. Fields are written only inside parse.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资控制
 */
public class Cost {

	private String name;
	private String title;
	private String estimate;
	private String contract;
	private String total;
	private String content;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getEstimate() {
		return estimate;
	}

	public String getContract() {
		return contract;
	}

	public String getTotal() {
		return total;
	}

	public String getContent() {
		return content;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Cost> parse(JSONObject response) {
		List<Cost> list = new ArrayList<Cost>();
		// A null response yields an empty list.
		if (response != null) {
			try {
				// getJSONArray throws if "result" is missing, so nothing is added in that case.
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Cost c = new Cost();
					c.name = obj.optString("name");
					c.title = obj.optString("title");
					c.estimate = obj.optString("estimate");
					c.contract = obj.optString("contract");
					c.total = obj.optString("total");
					c.content = obj.optString("content");
					list.add(c);
				}
			} catch (JSONException e) {
				// Rows parsed before a failure remain in the returned list. The failing row and
				// all later ones are lost.
				e.printStackTrace();
			}
		}
		return list;
	}

}
