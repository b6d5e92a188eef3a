package com.lt.pms.yl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Depart implements Serializable{

	private String departName;
	private String departId;
	/**
	 * @category 
	 * 1代表全选中
	 * 0代表未全部选中
	 * -1代表未选中
	 */
	private int departStatus;//标记当前部门的状态

	private static final int CHECKED = 1;// 标记部门全选
	private static final int CHECKED_NOTALL = 0;// 部门未全选
	private static final int UNCHECKED = -1;// 部门未选中

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public int getDepartStatus() {
		return departStatus;
	}

	public void setDepartStatus(int departStatus) {
		this.departStatus = departStatus;
	}
	
	public static List<Depart> parse(JSONObject response){
		List<Depart> list = new ArrayList<Depart>();
		List<Depart> childList = new ArrayList<Depart>();
		JSONArray array;
		Depart d;
		if(response != null){
			try {
				array = response.getJSONArray("result");
				for (int i = 0,count = array.length(); i < count; i++) {
					JSONObject obj = array.optJSONObject(i);
					d = new Depart();
					d.setDepartName(obj.optString("name"));
					d.setDepartId(obj.optString("id"));
					d.setDepartStatus(UNCHECKED);
					list.add(d);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
