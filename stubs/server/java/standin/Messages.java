// Stand-in for the app's web backend (stubs/server): chat messages, mails and the department/staff picker.
package standin;

import static standin.Office.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Messages {
	static void register(StandInServer s) {
		files(s.data(), "mails");
		s.register("getSenderList", r -> {
			String uid = uid(r);
			Map<String, JsonObject> chats = new LinkedHashMap<>();
			JsonArray all = r.data.list("messages");
			for (int i = all.size() - 1; i >= 0; i--) {
				JsonObject m = all.get(i).getAsJsonObject();
				String other = s(m, "from").equals(uid) ? s(m, "to") : s(m, "to").equals(uid) ? s(m, "from") : null;
				if (other == null) continue;
				JsonObject c = chats.get(other);
				if (c == null) chats.put(other, c = o("userId", other, "name", name(r.data, other), "avatar", avatar(r.data, other),
						"lastMsg", s(m, "msg"), "sendDate", s(m, "date"), "unreadCount", "0"));
				if (has(m, "unread", uid)) c.addProperty("unreadCount", String.valueOf(Integer.parseInt(s(c, "unreadCount")) + 1));
			}
			JsonArray a = new JsonArray();
			for (JsonObject c : chats.values()) a.add(c);
			return page(a, r);
		});
		s.register("getAvatar", r -> o("status", "1", "result", avatar(r.data, r.p("userid"))));
		s.register("getMessageList", r -> {
			String uid = uid(r), other = r.p("userId");
			JsonArray a = new JsonArray(), all = r.data.list("messages");
			// newest first: the app turns each page round
			for (int i = all.size() - 1; i >= 0; i--) {
				JsonObject m = all.get(i).getAsJsonObject();
				if (s(m, "from").equals(uid) && s(m, "to").equals(other) || s(m, "from").equals(other) && s(m, "to").equals(uid))
					a.add(o("date", s(m, "date"), "msg", s(m, "msg"), "type", s(m, "from").equals(uid) ? "0" : "1"));
			}
			JsonObject p = page(a, r);
			p.addProperty("avatar", avatar(r.data, other));
			return p;
		});
		s.register("sendMsg", r -> {
			if (r.p("userId").isEmpty() || r.p("msg").isEmpty()) return Data.fail("发送失败");
			send(r.data, uid(r), r.p("userId"), r.p("msg"));
			return Data.ok();
		});
		s.register("addMessage", r -> {
			JsonArray to = ids(r.p("ids"));
			if (to.size() == 0 || r.p("content").isEmpty()) return Data.fail("请选择接收人并填写内容");
			for (JsonElement e : to) send(r.data, uid(r), e.getAsString(), r.p("title").isEmpty() ? r.p("content") : r.p("title") + "\n" + r.p("content"));
			return Data.ok();
		});
		s.register("getDepartAndStaffList", r -> {
			JsonArray a = new JsonArray();
			for (JsonElement de : r.data.list("departments")) {
				JsonObject dep = de.getAsJsonObject();
				if (r.p("id").isEmpty()) a.add(o("id", s(dep, "id"), "name", s(dep, "name")));
				else if (s(dep, "id").equals(r.p("id"))) for (JsonElement e : arr(dep, "staff"))
					a.add(o("id", s(e.getAsJsonObject(), "id"), "name", s(e.getAsJsonObject(), "name"), "departid", s(dep, "id")));
			}
			return o("status", "1", "result", a);
		});
		s.register("getMailList", r -> {
			String uid = uid(r), menu = r.p("menu_id"), kw = r.p("name");
			if (!r.p("id").isEmpty()) {
				JsonObject m = r.data.find("mails", "id", r.p("id"));
				if (m == null) return Data.fail("邮件不存在");
				StringBuilder b = new StringBuilder(head(r.data, m)).append("<p>收件人：");
				for (JsonElement e : arr(m, "receivers")) b.append(name(r.data, e.getAsString())).append(' ');
				b.append("</p>").append(s(m, "body"));
				b.append(link(r.data, m));
				return o("status", "1", "content", b.append(opinions(r.data, m)).toString(), "type", "0", "opinion", r.data.list("phrases").toString());
			}
			JsonArray a = new JsonArray();
			for (JsonElement e : r.data.list("mails")) {
				JsonObject m = e.getAsJsonObject();
				boolean in = has(m, "receivers", uid), out = s(m, "creator").equals(uid);
				if ((menu.equals("1") ? in : menu.equals("2") ? out : in || out) && (s(m, "title") + name(r.data, s(m, "creator"))).contains(kw))
					a.add(o("id", s(m, "id"), "title", s(m, "title"), "creator", name(r.data, s(m, "creator")), "creatorid", s(m, "creator"),
							"receiverid", in ? uid : join(arr(m, "receivers")),
							"time", s(m, "created"), "status", has(m, "unread", uid) ? 0 : 1, "type", "0", "opinion", r.data.list("phrases").toString()));
			}
			return page(a, r);
		});
		s.register("forwardMail", r -> {
			JsonObject m = r.data.find("mails", "id", r.p("id"));
			JsonArray to = ids(r.p("pids"));
			if (m == null || to.size() == 0) return Data.fail("转发失败");
			JsonObject f = mail(r, to, "转发：" + s(m, "title"), "<p>（" + name(r.data, s(m, "creator")) + " " + s(m, "created") + " 的邮件）</p>" + s(m, "body"));
			f.addProperty("attach", s(m, "attach"));
			if (m.has("attach_size")) f.add("attach_size", m.get("attach_size"));
			return Data.ok();
		});
		s.register("addMail", r -> {
			JsonArray to = ids(r.p("id").isEmpty() ? r.p("receiver_ids") : r.p("id"));
			if (to.size() == 0 || r.p("title").isEmpty()) return Data.fail("请选择收件人并填写标题");
			JsonObject m = mail(r, to, r.p("title"), r.p("content"));
			if (r.file != null) {
				m.addProperty("attach", s(m, "id") + "-" + r.file.filename);
				m.addProperty("attach_size", r.file.bytes.length);
				r.data.saveFile(s(m, "attach"), r.file.bytes);
			}
			return Data.ok();
		});
	}

	/** A new mail from the user to the receivers, unread for them, at the head of the list. */
	static JsonObject mail(Req r, JsonArray to, String title, String body) {
		JsonObject m = o("id", r.data.nextId(), "title", title, "creator", uid(r), "receivers", to, "created", now(), "body", body,
				"unread", to.deepCopy());
		r.data.list("mails").asList().add(0, m);
		return m;
	}

	/** A chat message, unread for its receiver. */
	static void send(Data d, String from, String to, String msg) {
		d.list("messages").add(o("id", d.nextId(), "from", from, "to", to, "msg", msg,
				"date", new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new Date()), "unread", ids(to)));
	}

	static String avatar(Data d, String userid) {
		return s(d.find("users", "userid", userid), "header");
	}

	/** markStatus type message: a mail (id) or the chat with userId read for the user. */
	static JsonObject mark(Req r) {
		String uid = uid(r);
		if (!r.p("id").isEmpty()) {
			JsonObject m = r.data.find("mails", "id", r.p("id"));
			if (m == null) return Data.fail("邮件不存在");
			remove(m, "unread", uid);
			return Data.ok();
		}
		for (JsonElement e : r.data.list("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (s(m, "from").equals(r.p("userId"))) remove(m, "unread", uid);
		}
		return Data.ok();
	}
}
