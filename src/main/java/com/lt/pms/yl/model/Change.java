/*
 * Parses engineering-change entries from the "result" array of a response. Each element becomes
 * one Change whose six string fields are assigned only inside parse. Callers therefore get
 * read-only objects, in the order the server sent them.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工程变更
 */
public class Change {

	private String code;
	private String detail;
	private String evaluate;
	private String audit;
	private String creator;
	private String content;

	public String getCode() {
		return code;
	}

	public String getDetail() {
		return detail;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public String getAudit() {
		return audit;
	}

	public String getCreator() {
		return creator;
	}

	public String getContent() {
		return content;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Change> parse(JSONObject response) {
		List<Change> list = new ArrayList<Change>();
		// With a null response the method returns the empty list at once.
		if (response != null) {
			try {
				// getJSONArray throws if "result" is absent or not an array, which jumps to the
				// catch with nothing added.
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Change c = new Change();
					c.code = obj.optString("code");
					c.detail = obj.optString("detail");
					c.evaluate = obj.optString("evaluate");
					c.audit = obj.optString("audit");
					c.creator = obj.optString("creator");
					c.content = obj.optString("content");
					list.add(c);
				}
			} catch (JSONException e) {
				// The exception is only printed. The caller receives whatever items were added
				// before it, possibly none.
				e.printStackTrace();
			}
		}
		return list;
	}

}
