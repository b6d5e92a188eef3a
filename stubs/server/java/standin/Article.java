// Stand-in for the app's web backend (stubs/server): received (收文, type 0) and sent (发文, type 1) documents.
package standin;

import static standin.Office.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Article {
	static void register(StandInServer s) {
		files(s.data(), "articles");
		s.register("getArticleType", r -> o("receive_type", types(r.data, "receiveTypes", "articles", uid(r)),
				"send_type", types(r.data, "sendTypes", "articles", uid(r))));
		s.register("getArticleHandleType", r -> tabs());
		s.register("getArticleList", r -> {
			String uid = uid(r);
			if (!r.p("id").isEmpty()) {
				JsonObject it = find(r.data, r.p("id"), "articles", "meetings");
				if (it == null) return Data.fail("文件不存在");
				return o("content", Meeting.html(r.data, it), "opinions", r.data.list("phrases"), "type", s(it, "type"),
						"manage", has(it, "pending", uid) ? "1" : "0", "status", has(it, "unread", uid) ? "0" : "1");
			}
			String type = arg(r, "type"), handle = arg(r, "handleid");
			return page(rows(r, it -> (type.isEmpty() || s(it, "cat").equals(type)) && tab(it, handle, uid)), r);
		});
		s.register("receiveArticleSearch", r -> page(rows(r, it -> s(it, "type").equals("0") && s(it, "title").contains(r.p("keyword"))), r));
		s.register("sendArticleSearch", r -> page(rows(r, it -> s(it, "type").equals("1") && s(it, "title").contains(r.p("keyword"))), r));
		s.register("postArticleAttach", r -> replace(r, find(r.data, r.p("article_id"), "articles", "meetings")));
		s.register("postArticle", r -> {
			JsonObject it = find(r.data, r.p("id"), "articles", "meetings", "mails");
			if (it == null) return Data.fail("文件不存在");
			String uid = uid(r);
			if (!r.p("opinion").trim().isEmpty()) arr(it, "opinions").add(o("user", uid, "content", r.p("opinion"), "created", now()));
			remove(it, "pending", uid);
			add(it, "done", uid);
			boolean mail = r.data.find("mails", "id", r.p("id")) != null;
			// handlers get it to do (a mail: to read), viewers to read
			for (JsonElement e : ids(r.p("handles"))) {
				add(it, mail ? "receivers" : "pending", e.getAsString());
				add(it, "unread", e.getAsString());
			}
			for (JsonElement e : ids(r.p("viewpeople"))) {
				add(it, mail ? "receivers" : "viewers", e.getAsString());
				add(it, "unread", e.getAsString());
			}
			if (r.p("message").equals("1")) for (JsonElement e : ids(r.p("handles") + "," + r.p("viewpeople")))
				Messages.send(r.data, uid, e.getAsString(), "请办理：" + s(it, "title"));
			return Data.ok();
		});
	}

	static JsonArray rows(Req r, java.util.function.Predicate<JsonObject> p) {
		JsonArray a = new JsonArray();
		for (JsonElement e : filter(r.data.list("articles"), p)) a.add(row(r.data, e.getAsJsonObject(), uid(r)));
		return a;
	}
}
