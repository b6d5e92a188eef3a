package com.lt.pms.yl.model;

/**
 * 本地缓存的一条数据：返回的json和保存的时间
 */
public class BaseDaoData {

	private String json;
	private String time;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
