package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogItem {

	private String week;
	private String morning;
	private String afternoon;
	/**
	 * 本周完成情况
	 */
	private String thisWeekcontent;
	/**
	 * 下周工作计划
	 */
	private String nextWeekContent;
	/**
	 * 本周工作计划
	 */
	private String thisWeekPlanContent;

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getMorning() {
		return morning;
	}

	public void setMorning(String morning) {
		this.morning = morning;
	}

	public String getAfternoon() {
		return afternoon;
	}

	public void setAfternoon(String afternoon) {
		this.afternoon = afternoon;
	}

	public String getThisWeekContent() {
		return thisWeekcontent;
	}

	public void setThisWeekContent(String thisWeekContent) {
		this.thisWeekcontent = thisWeekContent;
	}

	public String getNextWeekContent() {
		return nextWeekContent;
	}

	public void setNextWeekContent(String nextWeekContent) {
		this.nextWeekContent = nextWeekContent;
	}

	public String getThisWeekPlanContent() {
		return thisWeekPlanContent;
	}

	public void setThisWeekPlanContent(String thisWeekPlanContent) {
		this.thisWeekPlanContent = thisWeekPlanContent;
	}
	
	/**
	 * @category Json解析（日志详情）
	 * @param response
	 * @return
	 */
	public static List<LogItem> parse(JSONObject response){
		List<LogItem> list = new ArrayList<LogItem>();
		JSONArray array;
		if (response != null) {
			try {
				array = response.getJSONArray("result");
				for (int i = 0,count = array.length(); i < count; i++) {
					JSONObject obj = array.optJSONObject(i);
					LogItem log = new LogItem();
					log.setWeek(obj.optString("week"));
					log.setMorning(obj.optString("morning"));
					log.setAfternoon(obj.optString("afternoon"));
					if (log.getWeek().equals("本周完成情况")) {
						log.setThisWeekContent(obj.optString("content"));
					}else if (log.getWeek().equals("下周工作计划")) {
						log.setNextWeekContent(obj.optString("content"));
					}else if(log.getWeek().equals("本周工作计划")){
						log.setThisWeekPlanContent(obj.optString("content"));
					}
					list.add(log);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
