// Stand-in for the app's web backend (stubs/server): office methods (notices, tasks, work logs, staff, markStatus) and the JSON and list helpers that the other groups share.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class Office {
	static final String[] DAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

	static void register(StandInServer s) {
		Data d = s.data();
		for (JsonElement e : d.list("worklogs")) {
			JsonObject l = e.getAsJsonObject();
			if (l.has("weeksAgo")) l.addProperty("weekof", monday(-l.remove("weeksAgo").getAsInt()));
		}
		Sign.register(s);
		Meeting.register(s);
		Article.register(s);
		files(d, "notices");
		s.register("markStatus", Office::mark);
		s.register("getNoticeList", r -> {
			String uid = uid(r);
			if (!r.p("id").isEmpty()) {
				JsonObject n = r.data.find("notices", "id", r.p("id")), m = r.data.find("meetings", "id", r.p("id"));
				if (n == null && m == null) return Data.fail("公告不存在");
				return o("status", "1", "content", n != null ? head(r.data, n) + s(n, "body") + link(r.data, n) : Meeting.html(r.data, m));
			}
			JsonArray a = new JsonArray();
			for (JsonElement e : r.data.list("notices")) {
				JsonObject n = e.getAsJsonObject();
				a.add(o("id", s(n, "id"), "title", s(n, "title"), "creator", name(r.data, s(n, "creator")), "time", s(n, "created"),
						"status", has(n, "unread", uid) ? "0" : "1"));
			}
			return page(a, r);
		});
		s.register("searchNotice", r -> {
			JsonArray types = new JsonArray(), result = new JsonArray();
			types.add(o("type", "全部"));
			for (JsonElement e : r.data.list("notices")) {
				JsonObject t = o("type", s(e.getAsJsonObject(), "ntype"));
				if (!types.contains(t)) types.add(t);
			}
			if (r.p("source").equals("0")) return o("status", "1", "result", types);
			boolean anyType = !types.contains(o("type", r.p("type"))) || r.p("type").equals("全部");
			for (JsonElement e : r.data.list("notices")) {
				JsonObject n = e.getAsJsonObject();
				if ((anyType || s(n, "ntype").equals(r.p("type"))) && (s(n, "title") + s(n, "body")).contains(r.p("keyword")))
					result.add(o("id", s(n, "id"), "title", s(n, "title")));
			}
			return o("status", "1", "result", result);
		});
		s.register("getWorkList", r -> {
			String uid = uid(r);
			if (!r.p("id").isEmpty()) {
				JsonObject w = r.data.find("works", "id", r.p("id"));
				if (w == null) return Data.fail("任务不存在");
				StringBuilder to = new StringBuilder();
				for (JsonElement e : arr(w, "receivers")) to.append(name(r.data, e.getAsString())).append(' ');
				return o("status", "1", "content", head(r.data, w) + "<p>接收人：" + to.toString().trim() + "</p>" + s(w, "body"));
			}
			JsonArray a = new JsonArray();
			for (JsonElement e : r.data.list("works")) {
				JsonObject w = e.getAsJsonObject();
				if (s(w, "creator").equals(uid) || has(w, "receivers", uid))
					a.add(o("id", s(w, "id"), "title", s(w, "title"), "creator", name(r.data, s(w, "creator")), "time", s(w, "created"),
							"status", has(w, "unread", uid) ? "0" : "1"));
			}
			JsonObject p = page(a, r);
			p.addProperty("type", "work");
			return p;
		});
		s.register("postReply", r -> {
			JsonObject w = r.data.find("works", "id", r.p("id"));
			if (w == null || r.p("content").trim().isEmpty()) return Data.fail("回复失败");
			String uid = uid(r);
			arr(w, "replies").add(o("user", uid, "content", r.p("content"), "created", now()));
			// the others of the task get it as unread
			add(w, "unread", s(w, "creator"));
			for (JsonElement e : arr(w, "receivers")) add(w, "unread", e.getAsString());
			remove(w, "unread", uid);
			return Data.ok();
		});
		s.register("getCommentList", r -> {
			JsonObject w = r.data.find("works", "id", r.p("id"));
			JsonArray a = new JsonArray();
			if (w != null) for (JsonElement e : arr(w, "replies")) {
				JsonObject c = e.getAsJsonObject();
				a.add(o("creator", name(r.data, s(c, "user")), "content", s(c, "content"), "time", s(c, "created")));
			}
			return o("status", "1", "result", a);
		});
		s.register("getStaffList", r -> {
			// leaders read every log; the others those of their own department
			boolean all = s(r.user, "depart").equals("局领导");
			JsonArray a = new JsonArray();
			for (JsonElement de : r.data.list("departments")) {
				JsonObject dep = de.getAsJsonObject();
				if (all || s(dep, "name").equals(s(r.user, "depart"))) for (JsonElement e : arr(dep, "staff")) {
					JsonObject st = e.getAsJsonObject();
					a.add(o("ID", s(st, "id"), "DisplayName", s(st, "name"), "DepartName", s(dep, "name"), "PosName", position(r.data, st),
							"departId", s(dep, "id"), "sortindex", a.size() + 1));
				}
			}
			return o("status", "1", "result", a);
		});
		s.register("contactsList", r -> {
			JsonArray a = new JsonArray();
			for (JsonElement de : r.data.list("departments")) {
				JsonObject dep = de.getAsJsonObject();
				for (JsonElement e : arr(dep, "staff")) {
					JsonObject st = e.getAsJsonObject();
					a.add(o("name", s(st, "name"), "number", s(st, "phone"), "DepartName", s(dep, "name"), "job", position(r.data, st),
							"sortindex", a.size() + 1));
				}
			}
			return o("status", "1", "result", a);
		});
		s.register("getWorkLogList", r -> {
			String who = r.p("id").isEmpty() ? uid(r) : r.p("id");
			JsonObject now = worklog(r.data, who, monday(0), false), last = worklog(r.data, who, monday(-1), false);
			JsonArray a = new JsonArray();
			a.add(o("week", "本周工作计划", "content", last == null ? "" : s(last, "next_week")));
			a.add(o("week", "本周完成情况", "content", now == null ? "" : s(now, "this_week")));
			a.add(o("week", "下周工作计划", "content", now == null ? "" : s(now, "next_week")));
			for (int i = 0; i < 7; i++) {
				JsonObject day = now == null || !now.has("days") ? null : now.getAsJsonObject("days").getAsJsonObject(String.valueOf(i + 1));
				a.add(o("week", DAYS[i], "morning", day == null ? "" : s(day, "morning"), "afternoon", day == null ? "" : s(day, "afternoon")));
			}
			return o("status", "1", "result", a);
		});
		s.register("postWorkLog", r -> {
			int week = r.i("week", 0);
			if (week < 1 || week > 7) return Data.fail("日期错误");
			JsonObject l = worklog(r.data, uid(r), monday(0), true);
			if (!l.has("days")) l.add("days", new JsonObject());
			l.getAsJsonObject("days").add(String.valueOf(week), o("morning", r.p("morning"), "afternoon", r.p("afternoon")));
			l.addProperty("this_week", r.p("this_week"));
			l.addProperty("next_week", r.p("next_week"));
			return Data.ok();
		});
	}

	/** markStatus: marks the item (or the chat with userId) read for the user. */
	static JsonObject mark(Req r) {
		String uid = uid(r), type = r.p("type");
		if (type.equals("message") || type.equals("mail")) return Messages.mark(r);
		String[] lists = type.equals("article") ? new String[] {"articles", "meetings"}
				: type.equals("notice") ? new String[] {"notices", "meetings"} : type.equals("work") ? new String[] {"works"} : new String[0];
		JsonObject it = find(r.data, r.p("id"), lists);
		if (it == null) return Data.fail("不存在");
		remove(it, "unread", uid);
		return Data.ok();
	}

	/** The log of one user for the week starting on monday; made when asked and absent. */
	static JsonObject worklog(Data d, String user, String monday, boolean make) {
		for (JsonElement e : d.list("worklogs")) {
			JsonObject l = e.getAsJsonObject();
			if (s(l, "userid").equals(user) && s(l, "weekof").equals(monday)) return l;
		}
		if (!make) return null;
		JsonObject l = o("userid", user, "weekof", monday);
		d.list("worklogs").add(l);
		return l;
	}

	/** The Monday of this week plus the given number of weeks, as yyyy-M-d. */
	static String monday(int weeks) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) + 7 * weeks);
		return new SimpleDateFormat("yyyy-M-d").format(c.getTime());
	}

	// ---- helpers shared by the groups ----

	static String uid(Req r) {
		return s(r.user, "userid");
	}

	/** A param, "" when absent or sent as the text null. */
	static String arg(Req r, String name) {
		return r.p(name).equals("null") ? "" : r.p(name);
	}

	static String s(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	/** A JSON object from key, value pairs (String, Number or JsonElement values). */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	/** The array field (made empty when absent). */
	static JsonArray arr(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	static boolean has(JsonObject o, String k, String v) {
		return o.has(k) && o.get(k).isJsonArray() && o.getAsJsonArray(k).contains(new JsonPrimitive(v));
	}

	static void add(JsonObject o, String k, String v) {
		if (!v.isEmpty() && !has(o, k, v)) arr(o, k).add(v);
	}

	static void remove(JsonObject o, String k, String v) {
		if (o.has(k)) while (o.getAsJsonArray(k).remove(new JsonPrimitive(v))) ;
	}

	/** Comma-joined ids as an array (empty ones dropped). */
	static JsonArray ids(String csv) {
		JsonArray a = new JsonArray();
		for (String id : csv.split(",")) if (!id.trim().isEmpty() && !id.trim().equals("null")) a.add(id.trim());
		return a;
	}

	static String join(JsonArray a) {
		StringBuilder b = new StringBuilder();
		for (JsonElement e : a) b.append(b.length() > 0 ? "," : "").append(e.getAsString());
		return b.toString();
	}

	/** The first item with this id in the lists, or null. */
	static JsonObject find(Data d, String id, String... lists) {
		for (String l : lists) {
			JsonObject o = d.find(l, "id", id);
			if (o != null) return o;
		}
		return null;
	}

	static JsonArray filter(JsonArray all, Predicate<JsonObject> p) {
		JsonArray a = new JsonArray();
		for (JsonElement e : all) if (p.test(e.getAsJsonObject())) a.add(e);
		return a;
	}

	static JsonObject page(JsonArray all, Req r) {
		return Data.page(all, r.i("pageindex", 1), 10);
	}

	/** A staff member (of the departments) by id, or null. */
	static JsonObject staff(Data d, String id) {
		for (JsonElement de : d.list("departments"))
			for (JsonElement e : arr(de.getAsJsonObject(), "staff")) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	static String name(Data d, String id) {
		JsonObject st = staff(d, id);
		if (st == null) st = d.find("users", "userid", id);
		return st == null ? id : s(st, "name");
	}

	static String position(Data d, JsonObject st) {
		return st.has("position") ? s(st, "position") : s(d.find("users", "userid", s(st, "id")), "position");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** A heading for a detail page: title, sender and time. */
	static String head(Data d, JsonObject it) {
		return "<h3>" + s(it, "title") + "</h3><p>" + name(d, s(it, "creator")) + "　" + s(it, "created") + "</p>";
	}

	/** The recorded opinions of an item as HTML. */
	static String opinions(Data d, JsonObject it) {
		if (arr(it, "opinions").size() == 0) return "";
		StringBuilder b = new StringBuilder("<p><b>办理意见</b></p>");
		for (JsonElement e : arr(it, "opinions")) {
			JsonObject op = e.getAsJsonObject();
			b.append("<p>").append(name(d, s(op, "user"))).append("（").append(s(op, "created")).append("）：").append(s(op, "content")).append("</p>");
		}
		return b.toString();
	}

	/** The attachment URL of an item, "" when it has none. */
	static String url(Data d, JsonObject it) {
		return s(it, "attach").isEmpty() ? "" : d.fileUrl(s(it, "attach"));
	}

	/** The attachment paragraph of an item's HTML, "" when it has none. */
	static String link(Data d, JsonObject it) {
		return s(it, "attach").isEmpty() ? "" : "<p>附件：<a href=\"" + url(d, it) + "\">" + s(it, "attach") + "</a></p>";
	}

	/** Makes the seeded attachments of the lists (a text document of 2048+ bytes each) and notes their sizes. */
	static void files(Data d, String... lists) {
		for (String l : lists) for (JsonElement e : d.list(l)) {
			JsonObject it = e.getAsJsonObject();
			if (s(it, "attach").isEmpty()) continue;
			byte[] b;
			try {
				b = d.file(s(it, "attach"));
			} catch (IOException ex) {
				b = null;
			}
			if (b == null) {
				StringBuilder t = new StringBuilder(s(it, "title")).append("\r\n\r\n");
				while (t.toString().getBytes(StandardCharsets.UTF_8).length < 2048)
					t.append(s(it, "body").replaceAll("<[^>]*>", "")).append("\r\n（附件正文，由演示服务器生成。）\r\n");
				b = t.toString().getBytes(StandardCharsets.UTF_8);
				d.saveFile(s(it, "attach"), b);
			}
			it.addProperty("attach_size", b.length);
		}
	}

	/** Keeps an uploaded file as the item's attachment (same name, so its URL stays). */
	static JsonObject replace(Req r, JsonObject it) {
		if (it == null || r.file == null) return Data.fail("上传失败");
		if (s(it, "attach").isEmpty()) it.addProperty("attach", s(it, "id") + "-" + r.file.filename);
		r.data.saveFile(s(it, "attach"), r.file.bytes);
		it.addProperty("attach_size", r.file.bytes.length);
		return Data.ok();
	}

	/**
	 * One list row of a document (sign, seal, leave, meeting, article): the keys of bean.Sign, model.Sign,
	 * bean.Meeting and model.Article at once, so every reader of these lists can take it.
	 */
	static JsonObject row(Data d, JsonObject it, String uid) {
		String id = s(it, "id"), title = s(it, "title"), project = s(it, "project"), creator = name(d, s(it, "creator")), created = s(it, "created");
		int size = it.has("attach_size") ? it.get("attach_size").getAsInt() : 0;
		return o("id", id, "ID", id, "title", title, "InfoTitle", title, "infotitle", title, "contract", title, "xmname", project, "project", project,
				"templatetype", s(it, "form"), "type", s(it, "type"), "noticeType", s(it, "ntype"), "creator", creator, "Creator", creator,
				"created", created, "Created", created, "time", created, "manage", has(it, "pending", uid) ? 1 : 0,
				"status", has(it, "unread", uid) ? "0" : "1", "attach", url(d, it), "attach_size", size, "attachSize", String.valueOf(size),
				"opinion", d.list("phrases").toString());
	}

	/** Whether an item belongs in a handle tab: "0" pending for the user, "1" handled by them, other ids everything. */
	static boolean tab(JsonObject it, String handleid, String uid) {
		if (handleid.equals("0")) return !it.has("pending") || has(it, "pending", uid);
		if (handleid.equals("1")) return has(it, "done", uid) && !has(it, "pending", uid);
		return true;
	}

	/** The handle tabs (getHandleType, getArticleHandleType). */
	static JsonObject tabs() {
		JsonArray a = new JsonArray();
		a.add(o("handleid", "0", "handletitle", "待办"));
		a.add(o("handleid", "1", "handletitle", "已办"));
		return o("status", "1", "result", a);
	}

	/** Categories with the user's pending count: {id, title, pending}. */
	static JsonArray types(Data d, String typesKey, String listKey, String uid) {
		JsonArray a = new JsonArray();
		for (JsonElement e : d.list(typesKey)) {
			JsonObject t = e.getAsJsonObject();
			int n = filter(d.list(listKey), it -> s(it, "cat").equals(s(t, "id")) && has(it, "pending", uid)).size();
			a.add(o("id", s(t, "id"), "title", s(t, "title"), "pending", String.valueOf(n)));
		}
		return a;
	}
}
