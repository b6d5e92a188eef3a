/*
 * One statistics tile of a name and a count, both kept as strings from a single JSON object.
 */
package com.lt.pms.yl.model;

import org.json.JSONObject;

/**
 * 统计方块
 */
public class ChartRectangle {

	private String name;
	private String num;

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	/**
	 * obj must be non-null. Missing keys give default strings.
	 */
	public static ChartRectangle parse(JSONObject obj) {
		ChartRectangle c = new ChartRectangle();
		c.name = obj.optString("name");
		c.num = obj.optString("num");
		return c;
	}

}
