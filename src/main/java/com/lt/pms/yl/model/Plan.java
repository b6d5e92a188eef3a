package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plan {

	private String title;
	private List<PlanChild> list;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<PlanChild> getList() {
		return list;
	}

	public void setList(List<PlanChild> list) {
		this.list = list;
	}

	/**
	 * @category 解析Json
	 * @param response
	 * @return
	 */
	public static List<Plan> parse(JSONObject response) {
		List<Plan> list = new ArrayList<Plan>();
		JSONArray array;
		if (response != null) {
			try {
				array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.optJSONObject(i);
					Plan p = new Plan();
					p.setTitle(obj.optString("stageType"));
					JSONArray childArray = obj.getJSONArray("subResult");
					List<PlanChild> childList = new ArrayList<PlanChild>();
					for (int j = 0, length = childArray.length(); j < length; j++) {
						JSONObject childObj = childArray.getJSONObject(j);
						PlanChild pc = PlanChild.parse(childObj);
						childList.add(pc);
					}
					p.setList(childList);
					list.add(p);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
