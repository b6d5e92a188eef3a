/*
 * Builds grouped project documents in two levels. Each element of "result" supplies a group name
 * and a "subResult" array, and DataChild.parse turns every entry of that array into one child. The
 * group is added to the outer list only after all its children are read.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工程资料的一组
 */
public class Data {

	private String group;
	private List<DataChild> list;

	public String getGroup() {
		return group;
	}

	public List<DataChild> getList() {
		return list;
	}

	/**
	 * @category 解析Json
	 * @param response
	 * @return
	 */
	public static List<Data> parse(JSONObject response) {
		List<Data> list = new ArrayList<Data>();
		JSONArray array;
		if (response != null) {
			try {
				array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.optJSONObject(i);
					Data d = new Data();
					d.group = obj.optString("group");
					// getJSONArray throws when a group lacks "subResult". That ends the whole
					// parse, and earlier complete groups are kept while this one is dropped.
					JSONArray childArray = obj.getJSONArray("subResult");
					List<DataChild> childList = new ArrayList<DataChild>();
					for (int j = 0, length = childArray.length(); j < length; j++) {
						childList.add(DataChild.parse(childArray.getJSONObject(j)));
					}
					// The child list is attached only after every child parsed, so a returned
					// group never has a partial list.
					d.list = childList;
					list.add(d);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
