/*
 * Holds the code and source choices offered when adding a quality or safety record. parse reads
 * "codeList" first and then "sourceList", each into a nested class with private fields that only
 * parse sets. Both lists are created with the instance, so getters never return null.
 */
package com.lt.pms.yl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加质量安全的默认数据：编号和来源
 */
public class DefaultQuality {

	/**
	 * Initialised here rather than in parse, so an instance returned after an exception still has
	 * empty, usable lists.
	 */
	private List<Code> codeList = new ArrayList<Code>();
	private List<Source> sourceList = new ArrayList<Source>();

	public List<Code> getCodeList() {
		return codeList;
	}

	public List<Source> getSourceList() {
		return sourceList;
	}

	public static class Code {
		private String code;
		private String codeName;

		public String getCode() {
			return code;
		}

		public String getCodeName() {
			return codeName;
		}
	}

	public static class Source {
		private String sourceName;

		public String getSourceName() {
			return sourceName;
		}
	}

	/**
	 * @category 默认数据的json解析初始入口
	 * @param response
	 * @return
	 */
	public static DefaultQuality parse(JSONObject response) {
		DefaultQuality dq = new DefaultQuality();
		try {
			// response must be non-null. Unlike the list parsers here, there is no null check.
			JSONArray array = response.getJSONArray("codeList");
			for (int i = 0, length = array.length(); i < length; i++) {
				JSONObject obj = array.getJSONObject(i);
				Code c = new Code();
				c.code = obj.optString("code");
				c.codeName = obj.optString("codeName");
				dq.codeList.add(c);
			}
			// "sourceList" is read only after every code parsed. A missing "codeList" therefore
			// leaves both lists empty.
			array = response.getJSONArray("sourceList");
			for (int i = 0, length = array.length(); i < length; i++) {
				Source s = new Source();
				s.sourceName = array.getJSONObject(i).optString("sourceName");
				dq.sourceList.add(s);
			}
		} catch (JSONException e) {
			// The instance is still returned after a failure and holds whatever entries were added
			// before it.
			e.printStackTrace();
		}
		return dq;
	}

}
