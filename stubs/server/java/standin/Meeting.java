// Stand-in for the app's web backend (stubs/server): meetings (types 1 议题, 2 通知, 3 纪要, 4 文件).
package standin;

import static standin.Office.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Meeting {
	static void register(StandInServer s) {
		files(s.data(), "meetings");
		s.register("getMeetingType", r -> {
			String uid = uid(r);
			JsonArray a = new JsonArray();
			for (JsonElement e : r.data.list("meetingTypes")) {
				JsonObject t = e.getAsJsonObject();
				int n = filter(r.data.list("meetings"), it -> s(it, "type").equals(s(t, "id")) && (has(it, "pending", uid) || has(it, "unread", uid))).size();
				a.add(o("id", s(t, "id"), "title", s(t, "title"), "pending", String.valueOf(n)));
			}
			return o("status", "1", "result", a);
		});
		s.register("getMettingNoticeType", r -> {
			JsonArray a = new JsonArray();
			a.add(o("handleid", "1", "handletitle", "会议通知"));
			a.add(o("handleid", "2", "handletitle", "会议回执"));
			return o("status", "1", "result", a);
		});
		// one answer for MeetingListFragment, SignListFragment, ArticleListFragment and SignActivity (see Office.row)
		s.register("getMeetingListForType", r -> {
			String uid = uid(r), type = arg(r, "type"), handle = arg(r, "handleid");
			JsonArray a = new JsonArray();
			for (JsonElement e : r.data.list("meetings")) {
				JsonObject it = e.getAsJsonObject();
				if ((type.isEmpty() || s(it, "type").equals(type))
						&& (type.equals("2") ? handle.isEmpty() || s(it, "ntype").equals(handle) : tab(it, handle, uid)))
					a.add(row(r.data, it, uid));
			}
			return page(a, r);
		});
		s.register("getMeetingDetail", r -> {
			JsonObject it = r.data.find("meetings", "id", r.p("meeting_id"));
			return it == null ? Data.fail("会议不存在") : o("status", "1", "content", html(r.data, it));
		});
		s.register("meetingSearch", r -> {
			String uid = uid(r);
			JsonArray a = new JsonArray();
			for (JsonElement e : r.data.list("meetings")) {
				JsonObject it = e.getAsJsonObject();
				if ((s(it, "title") + s(it, "body")).contains(r.p("keyword"))) a.add(row(r.data, it, uid));
			}
			return page(a, r);
		});
	}

	static String html(Data d, JsonObject it) {
		if (it.has("steps")) return Sign.html(d, it);
		StringBuilder b = new StringBuilder(head(d, it));
		if (!s(it, "mtime").isEmpty()) b.append("<p>会议时间：").append(s(it, "mtime")).append("</p>");
		if (!s(it, "place").isEmpty()) b.append("<p>会议地点：").append(s(it, "place")).append("</p>");
		b.append(s(it, "body")).append(opinions(d, it));
		b.append(link(d, it));
		return b.toString();
	}
}
