/*
 * A supplier row of the seller kind, filled by the shared BaseSupplier.read from each "result"
 * item.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家
 */
public class Seller extends BaseSupplier {

	public static List<BaseSupplier> parseJson(JSONObject response) {
		List<BaseSupplier> list = new ArrayList<BaseSupplier>();
		try {
			// response must be non-null. Rows read before a failure are kept.
			JSONArray array = response.getJSONArray("result");
			for (int i = 0, count = array.length(); i < count; i++) {
				list.add(new Seller().read(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
