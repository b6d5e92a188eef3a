/*
 * Parses quality and safety records from the "result" array of a response. Each record holds code,
 * status, source, creator, occurrence time and content as strings. Objects are filled only by
 * parse.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 质量安全
 */
public class Quality {

	private String code;
	private String status;
	private String source;
	private String creator;
	/**
	 * Kept as the server's text. No date parsing happens here.
	 */
	private String occurTime;
	private String content;

	public String getCode() {
		return code;
	}

	public String getStatus() {
		return status;
	}

	public String getSource() {
		return source;
	}

	public String getCreator() {
		return creator;
	}

	public String getOccurTime() {
		return occurTime;
	}

	public String getContent() {
		return content;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Quality> parse(JSONObject response) {
		List<Quality> list = new ArrayList<Quality>();
		// A null response gives an empty list.
		if (response != null) {
			try {
				// getJSONArray throws if "result" is missing, so the list stays empty.
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Quality q = new Quality();
					q.code = obj.optString("code");
					q.status = obj.optString("status");
					q.source = obj.optString("source");
					q.creator = obj.optString("creator");
					q.occurTime = obj.optString("occurTime");
					q.content = obj.optString("content");
					list.add(q);
				}
			} catch (JSONException e) {
				// Records read before a failure are returned. The failing record and all later
				// ones are not.
				e.printStackTrace();
			}
		}
		return list;
	}

}
