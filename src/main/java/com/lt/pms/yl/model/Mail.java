/*
 * Mail extends Article, adding creator and receiver ids. parseMail fills both the inherited and
 * the new fields from each "result" element.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件；AddOpinionActivity把它当作Article（type、opinion）
 */
public class Mail extends Article {

	private String creatorid;
	private String receiverid;

	public String getCreatorid() {
		return creatorid;
	}

	public String getReceiverid() {
		return receiverid;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Mail> parseMail(JSONObject response) {
		List<Mail> list = new ArrayList<Mail>();
		// A null response gives an empty list.
		if (response != null) {
			try {
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Mail m = new Mail();
					m.id = obj.optString("id");
					m.title = obj.optString("title");
					m.creator = obj.optString("creator");
					m.creatorid = obj.optString("creatorid");
					m.receiverid = obj.optString("receiverid");
					m.time = obj.optString("time");
					// optInt yields 0 when "status" is missing or not numeric.
					m.status = obj.optInt("status");
					// Type and opinion go through inherited setters, while the other inherited
					// values are assigned to fields directly.
					m.setType(obj.optString("type"));
					m.setOpinion(obj.optString("opinion"));
					list.add(m);
				}
			} catch (JSONException e) {
				// Mails read before a malformed element or a missing "result" array are still
				// returned.
				e.printStackTrace();
			}
		}
		return list;
	}

}
