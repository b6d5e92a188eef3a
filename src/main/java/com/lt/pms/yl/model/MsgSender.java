/*
 * One conversation row in the message list: the other user's id, name and avatar, the last
 * message, its date and an unread count. parse builds rows from the "result" array of a response,
 * and setters let callers update a row in place, for example after a new message. The class is
 * Serializable, so a row can be written with Java serialization.
 */
package com.lt.pms.yl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表的一个会话
 */
public class MsgSender implements Serializable {

	/**
	 * Every field is a String so the whole object can be serialized without further work.
	 */
	private String userId;
	private String name;
	private String avatar;
	private String lastMsg;
	private String sendDate;
	/**
	 * Kept as the server's text. Numeric checks such as greater than zero need conversion by the
	 * caller.
	 */
	private String unreadCount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	/**
	 * No parsing or range check happens here, so any string is stored.
	 */
	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

	/**
	 * @category 解析Json: the items of "result"
	 */
	public static List<MsgSender> parse(JSONObject response) {
		List<MsgSender> list = new ArrayList<MsgSender>();
		// A null response returns an empty list.
		if (response != null) {
			try {
				// getJSONArray throws when "result" is missing, which leaves the list empty.
				JSONArray array = response.getJSONArray("result");
				for (int i = 0, count = array.length(); i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					MsgSender m = new MsgSender();
					m.userId = obj.optString("userId");
					m.name = obj.optString("name");
					m.avatar = obj.optString("avatar");
					m.lastMsg = obj.optString("lastMsg");
					m.sendDate = obj.optString("sendDate");
					m.unreadCount = obj.optString("unreadCount");
					list.add(m);
				}
			} catch (JSONException e) {
				// Rows parsed before an error remain in the returned list.
				e.printStackTrace();
			}
		}
		return list;
	}

}
