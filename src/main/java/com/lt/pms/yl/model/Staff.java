package com.lt.pms.yl.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.separator.Item;
import com.lt.pms.yl.model.separator.ItemView;
import com.lt.pms.yl.model.separator.TextItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Staff extends TextItem implements Serializable {

	private static final long serialVersionUID = -654695634457433312L;

	private String id;
	private String name;
	private String depart;
	private String position;
	private String departId;
	private String sortindex;
	private String number;

	private boolean checked = false;// 标记人员是否被选中

	private boolean staffStatus = false;// 标记人员名字的状态

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getSortindex() {
		return sortindex;
	}

	public void setSortindex(String sortindex) {
		this.sortindex = sortindex;
	}

	public void setStaffStatus(boolean staffStatus) {
		this.staffStatus = staffStatus;
	}

	public boolean isStaffStatus() {
		return staffStatus;
	}

	
	
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public static List<Item> parse(JSONObject response) {
		List<Item> list = new ArrayList<Item>();
		JSONArray array;
		if (response != null) {
			try {
				array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.optJSONObject(i);
					Staff s = new Staff();
					s.setId(obj.optString("id"));
					s.setName(obj.optString("name"));
					s.setDepart(obj.optString("departid"));
					list.add(s);
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public static List<Item> parseToLog(JSONObject response){
		List<Item> list = new ArrayList<Item>();
		JSONArray array;
		if (response != null) {
			try {
				array = response.getJSONArray("result");
				for (int i = 0,count = array.length(); i < count; i++) {
					JSONObject obj = array.optJSONObject(i);
					Staff s = new Staff();
					s.setId(obj.optString("ID"));
					s.setName(obj.optString("DisplayName"));
					s.setDepart(obj.optString("DepartName"));
					s.setPosition(obj.optString("PosName"));
					list.add(s);
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	/**
	 * @category 转换成Item装入list
	 * @param response
	 * @return
	 */
	@SuppressLint("NewApi")
	public static List<Item> oldParse(JSONObject response){
		List<Item> list = new ArrayList<Item>();
		JSONArray array;
		if (response != null) {
			try {
				array = response.getJSONArray("result");
				for (int i = 0,count = array.length(); i < count; i++) {
					JSONObject obj = array.optJSONObject(i);
					Staff s = new Staff();
					s.setId(obj.optString("ID"));
					s.setName(obj.optString("DisplayName"));
					s.setDepart(obj.optString("DepartName"));
					s.setPosition(obj.optString("PosName"));
					s.setDepartId(obj.optString("departId"));
					s.setSortindex(obj.optString("sortindex"));
					s.setStaffStatus(false);//默认为false，代表白色按钮，未选中
					list.add(s);
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		return list;
	}
	
	
	public static List<Item> contactsParse(JSONObject response){
		List<Item> list = new ArrayList<Item>();
		JSONArray array;
		if (response != null) {
			try {
				array = response.getJSONArray("result");
				for (int i = 0,count = array.length(); i < count; i++) {
					JSONObject obj = array.optJSONObject(i);
					Staff s = new Staff();
					s.setName(obj.optString("name"));
					s.setNumber(obj.optString("number"));
					s.setDepart(s.getNumber()+"\n"+obj.optString("DepartName"));
					s.setDepartId(s.getDepart().contains("领导")?"1":"0");
					s.setPosition(obj.optString("job"));
					s.setSortindex(obj.optString("sortindex"));
					s.setStaffStatus(false);//默认为false，代表白色按钮，未选中
					list.add(s);
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		return list;
	}
	
	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.logname_list_item, parent);
	}

}
