/*
 * Builds remindable steps from a response in two levels. Each outer "result" item gives a step
 * name and an inner "result" array of people, each turned into a Person.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可提醒的一个步骤及其人员. Each item has the shape of the personModify reply: step_name and
 * result[] of {pid, name}.
 */
public class SignRemind {

	private String stepName;
	private ArrayList<Person> list = new ArrayList<Person>();

	public String getStepName() {
		return stepName;
	}

	public ArrayList<Person> getList() {
		return list;
	}

	/**
	 * response must be non-null because it is dereferenced without a check.
	 */
	public static ArrayList<SignRemind> parse(JSONObject response) {
		ArrayList<SignRemind> list = new ArrayList<SignRemind>();
		// optJSONArray returns null for a missing array, and the count guard turns that into zero
		// iterations. No try block is needed because no get method can throw.
		JSONArray array = response.optJSONArray("result");
		for (int i = 0, count = array == null ? 0 : array.length(); i < count; i++) {
			JSONObject obj = array.optJSONObject(i);
			SignRemind sr = new SignRemind();
			sr.stepName = obj.optString("step_name");
			JSONArray persons = obj.optJSONArray("result");
			// The same guard makes a step without people end up with an empty, non-null list.
			for (int j = 0, length = persons == null ? 0 : persons.length(); j < length; j++) {
				JSONObject p = persons.optJSONObject(j);
				sr.list.add(new Person(p.optString("pid"), p.optString("name")));
			}
			list.add(sr);
		}
		return list;
	}

}
