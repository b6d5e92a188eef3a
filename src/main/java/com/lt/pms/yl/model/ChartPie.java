/*
 * One pie-chart slice with a name, a numeric percent and a count kept as text.
 */
package com.lt.pms.yl.model;

import org.json.JSONObject;

/**
 * 饼图的一块
 */
public class ChartPie {

	private String name;
	private double percent;
	private String num;

	public String getName() {
		return name;
	}

	public double getPercent() {
		return percent;
	}

	public String getNum() {
		return num;
	}

	public static ChartPie parse(JSONObject obj) {
		ChartPie c = new ChartPie();
		c.name = obj.optString("name");
		// optDouble gives NaN when "percent" is missing or not numeric, so drawing code must
		// handle NaN.
		c.percent = obj.optDouble("percent");
		c.num = obj.optString("num");
		return c;
	}

}
