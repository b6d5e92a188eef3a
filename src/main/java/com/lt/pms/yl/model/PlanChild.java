/*
 * One node of a progress plan, read from a single JSON object. It holds eight strings: status,
 * handling status, planned and actual time, reason and content.
 */
package com.lt.pms.yl.model;

import org.json.JSONObject;

/**
 * 进度计划的节点
 */
public class PlanChild {

	private String id;
	private String name;
	private String status;
	private String handleStatus;
	private String planTime;
	private String actualTime;
	private String reason;
	private String content;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getHandleStatus() {
		return handleStatus;
	}

	public String getPlanTime() {
		return planTime;
	}

	public String getActualTime() {
		return actualTime;
	}

	public String getReason() {
		return reason;
	}

	public String getContent() {
		return content;
	}

	/**
	 * obj must be non-null. Only opt methods are used, so missing keys give default strings and
	 * nothing throws. Times and statuses are kept as text and not compared or parsed.
	 */
	public static PlanChild parse(JSONObject obj) {
		PlanChild p = new PlanChild();
		p.id = obj.optString("id");
		p.name = obj.optString("name");
		p.status = obj.optString("status");
		p.handleStatus = obj.optString("handleStatus");
		p.planTime = obj.optString("planTime");
		p.actualTime = obj.optString("actualTime");
		p.reason = obj.optString("reason");
		p.content = obj.optString("content");
		return p;
	}

}
