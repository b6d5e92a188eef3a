/*
 * Supplier list rows are built by creating a subclass instance and calling read, which fills the
 * five display strings that the getters expose.
 */
package com.lt.pms.yl.model;

import org.json.JSONObject;

/**
 * 供货商列表的一项（商品或商家）
 */
public class BaseSupplier {

	private String id;
	private String title;
	private String subtitle;
	private String linearTitle1;
	private String linearTitle2;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getLinearTitle1() {
		return linearTitle1;
	}

	public String getLinearTitle2() {
		return linearTitle2;
	}

	/**
	 * Each key is read with optString, so a missing key gives a default string instead of an
	 * exception. Returning this lets callers wrap new and read in one expression.
	 */
	protected BaseSupplier read(JSONObject obj) {
		id = obj.optString("id");
		title = obj.optString("title");
		subtitle = obj.optString("subtitle");
		linearTitle1 = obj.optString("linearTitle1");
		linearTitle2 = obj.optString("linearTitle2");
		return this;
	}

}
