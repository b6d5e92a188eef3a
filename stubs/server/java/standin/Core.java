// Stand-in for the app's web backend (stubs/server): login, update check, feedback, unread counts, location.
package standin;

import static standin.Office.o;
import static standin.Office.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class Core {
	/** The server's current app version, offered by checkUpdate. */
	static final String VERSION = "1.1.0";

	static void register(StandInServer s) {
		s.register("login", r -> {
			if (r.user == null) return o("status", "0", "error_code", "1", "msg", "用户名或密码错误");
			JsonObject u = r.user;
			return o("status", "1", "id", s(u, "userid"), "pushid", s(u, "pushid"), "pic", s(u, "header"),
					"name", s(u, "name"), "position", s(u, "position"), "depart", s(u, "depart"));
		});
		s.register("checkUpdate", r -> newer(VERSION, r.p("version"))
				? o("update", "1", "version", VERSION, "force", "0", "remark", "1. 修复已知问题<br>2. 优化项目查询",
						"download_url", r.data.fileUrl("pms-" + VERSION + ".apk"))
				: o("update", "0", "version", VERSION));
		s.register("feedback", r -> {
			if (r.p("advice").isEmpty()) return Data.fail("意见不能为空");
			r.data.list("feedbacks").add(o("id", r.data.nextId(), "userid", s(r.user, "userid"),
					"advice", r.p("advice"), "contact", r.p("contact"), "time", Office.now()));
			return Data.ok();
		});
		s.register("getNewMsgCount", r -> {
			String uid = s(r.user, "userid");
			int receipt = 0, article = 0;
			for (JsonElement e : r.data.list("articles"))
				if (waiting(e, uid)) {
					if (s(e.getAsJsonObject(), "type").equals("0")) receipt++;
					else article++;
				}
			return o("status", "1", "sign", count(r, "signs", uid), "article", article, "receipt", receipt,
					"message", count(r, "mails", uid), "work", count(r, "works", uid), "notice", count(r, "notices", uid),
					"seal", count(r, "seals", uid), "meeting", count(r, "meetings", uid), "leave", count(r, "leaves", uid), "dispatch", count(r, "dispatches", uid));
		});
		s.register("postLocation", r -> {
			r.user.addProperty("lng", r.p("lng"));
			r.user.addProperty("lat", r.p("lat"));
			r.user.addProperty("locationTime", Office.now());
			return Data.ok();
		});
	}

	/** The items of a list unread by the user or waiting for the user's handling. */
	private static int count(Req r, String list, String uid) {
		int n = 0;
		for (JsonElement e : r.data.list(list)) if (waiting(e, uid)) n++;
		return n;
	}

	private static boolean waiting(JsonElement e, String uid) {
		JsonObject o = e.getAsJsonObject();
		for (String k : new String[] {"unread", "pending"})
			if (o.has(k) && o.get(k).isJsonArray() && o.getAsJsonArray(k).contains(new JsonPrimitive(uid))) return true;
		return false;
	}

	/** True when version a is higher than b (dotted numbers). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return p > q;
		}
		return false;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
