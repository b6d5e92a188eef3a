/*
 * Parses tender entries from a response's "result" array into Bid objects. Each Bid holds five
 * strings that only parse assigns, and callers read them through getters.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招标
 */
public class Bid {

	private String name;
	private String code;
	private String bid;
	private String price;
	private String content;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getBid() {
		return bid;
	}

	public String getPrice() {
		return price;
	}

	public String getContent() {
		return content;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Bid> parse(JSONObject response) {
		List<Bid> list = new ArrayList<Bid>();
		// A null response skips all parsing and yields an empty list, never null.
		if (response != null) {
			try {
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Bid b = new Bid();
					b.name = obj.optString("name");
					b.code = obj.optString("code");
					b.bid = obj.optString("bid");
					b.price = obj.optString("price");
					b.content = obj.optString("content");
					list.add(b);
				}
			} catch (JSONException e) {
				// A missing "result" array or a non-object element ends the loop. The items read
				// before the failure stay in the returned list.
				e.printStackTrace();
			}
		}
		return list;
	}

}
