/*
 * Builds the supplier menu entries from a server response, one SupplierMenu per object under
 * "result", with its "id" and "name". If "result" is missing or not an array, the JSONException is
 * only logged, so the list comes back empty or holds the entries parsed before the failure.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供货商的菜单（"1"商品，"2"商家）
 */
public class SupplierMenu {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public static List<SupplierMenu> parseJson(JSONObject response) {
		List<SupplierMenu> list = new ArrayList<SupplierMenu>();
		try {
			JSONArray array = response.getJSONArray("result");
			for (int i = 0, count = array.length(); i < count; i++) {
				JSONObject obj = array.getJSONObject(i);
				SupplierMenu m = new SupplierMenu();
				m.id = obj.optString("id");
				m.name = obj.optString("name");
				list.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
