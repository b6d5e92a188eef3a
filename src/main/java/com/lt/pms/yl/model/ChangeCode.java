/*
 * Holds one change code with its name and rate as strings, built from a single JSON object by
 * parse.
 */
package com.lt.pms.yl.model;

import org.json.JSONObject;

/**
 * 变更编码
 */
public class ChangeCode {

	private String code;
	private String codename;
	private String rate;

	public String getCode() {
		return code;
	}

	public String getCodename() {
		return codename;
	}

	public String getRate() {
		return rate;
	}

	/**
	 * obj must be non-null. Missing keys give default strings, so this never throws on an
	 * incomplete object.
	 */
	public static ChangeCode parse(JSONObject obj) {
		ChangeCode c = new ChangeCode();
		c.code = obj.optString("code");
		c.codename = obj.optString("codename");
		c.rate = obj.optString("rate");
		return c;
	}

}
