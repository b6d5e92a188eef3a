package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultChange {

	private String applynum;// 申请变更总数
	private String totalprice;// 总占额
	private List<ChangeCode> list;

	public String getApplynum() {
		return applynum;
	}

	public void setApplynum(String applynum) {
		this.applynum = applynum;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public List<ChangeCode> getList() {
		return list;
	}

	public void setList(List<ChangeCode> list) {
		this.list = list;
	}
	
	/**
	 * @category 默认编码子项的json解析初始入口
	 * @param response
	 * @return
	 */
	public static DefaultChange parse(JSONObject response){
		DefaultChange dc = new DefaultChange();
		dc.setApplynum(response.optString("applynum"));
		dc.setTotalprice(response.optString("totalprice"));
		List<ChangeCode> list = new ArrayList<ChangeCode>();
		JSONArray array;
		try {
			array = response.getJSONArray("result");
			for (int i = 0,length = array.length(); i < length; i++) {
				JSONObject obj = array.getJSONObject(i);
				ChangeCode cc = ChangeCode.parse(obj);
				list.add(cc);
			}
			dc.setList(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dc;
	}

}
