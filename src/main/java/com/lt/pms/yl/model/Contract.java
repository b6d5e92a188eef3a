/*
 * Parses construction-contract entries from the "result" array of a response into Contract
 * objects. Every field, including price and time, is stored as the raw string the server sent, so
 * no number or date parsing happens here. Fields are set only by parse.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建设合同
 */
public class Contract {

	private String name;
	private String code;
	private String owner;
	private String price;
	private String time;
	private String content;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getOwner() {
		return owner;
	}

	public String getPrice() {
		return price;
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
	public static List<Contract> parse(JSONObject response) {
		List<Contract> list = new ArrayList<Contract>();
		// No response means an empty list.
		if (response != null) {
			try {
				// A missing or non-array "result" throws straight to the catch, leaving the list
				// empty.
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Contract c = new Contract();
					c.name = obj.optString("name");
					c.code = obj.optString("code");
					c.owner = obj.optString("owner");
					c.price = obj.optString("price");
					c.time = obj.optString("time");
					c.content = obj.optString("content");
					list.add(c);
				}
			} catch (JSONException e) {
				// The list returned after an exception holds only the contracts read before it.
				e.printStackTrace();
			}
		}
		return list;
	}

}
