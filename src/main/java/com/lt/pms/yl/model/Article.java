package com.lt.pms.yl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收发文
 */
public class Article implements Serializable {

	protected String id;
	protected String title;
	protected String creator;
	protected String time;
	private String type;
	protected int status;
	private int manage;
	private String opinion;
	private String content;
	private String attach;
	private String attachSize;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreator() {
		return creator;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getManage() {
		return manage;
	}

	public void setManage(int manage) {
		this.manage = manage;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttach() {
		return attach;
	}

	public String getAttachSize() {
		return attachSize;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<Article> parse(JSONObject response) {
		List<Article> list = new ArrayList<Article>();
		if (response != null) {
			try {
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					Article a = new Article();
					a.id = obj.optString("id");
					a.title = obj.optString("title");
					a.creator = obj.optString("creator");
					a.time = obj.optString("time");
					a.type = obj.optString("type");
					a.status = obj.optInt("status");
					a.manage = obj.optInt("manage");
					a.opinion = obj.optString("opinion");
					a.content = obj.optString("content");
					a.attach = obj.optString("attach");
					a.attachSize = obj.optString("attachSize");
					list.add(a);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
