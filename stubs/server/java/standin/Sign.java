// Stand-in for the app's web backend (stubs/server): sign (会审会签), seal (用印) and leave (请假) flows, also meeting proposals.
package standin;

import static standin.Office.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Sign {
	/** The lists whose items go through steps (items with "steps"). */
	static final String[] FLOWS = {"signs", "seals", "leaves", "meetings"};

	static void register(StandInServer s) {
		for (String l : FLOWS) for (JsonElement e : s.data().list(l)) {
			JsonObject it = e.getAsJsonObject();
			if (it.has("steps")) {
				arr(it, "pending");
				arr(it, "done");
			}
		}
		files(s.data(), "signs", "seals", "leaves");
		s.register("getSignTypeList", r -> o("status", "1", "result", types(r.data, "signTypes", "signs", uid(r))));
		s.register("getYytypeList", r -> o("status", "1", "result", types(r.data, "sealTypes", "seals", uid(r))));
		s.register("getHandleType", r -> tabs());
		s.register("getSignListForType", r -> list(r, "signs"));
		s.register("getRequisitionSealList", r -> list(r, "seals"));
		s.register("leaveList", r -> list(r, "leaves"));
		s.register("signSearch", r -> list(r, r.p("only_seal").equals("1") ? "seals" : "signs"));
		s.register("getSignDetail", r -> {
			JsonObject it = flow(r.data, r.p("sign_id"));
			if (it == null) return Data.fail("该事项不存在");
			String uid = uid(r);
			boolean manage = has(it, "pending", uid);
			int at = index(it), last = arr(it, "steps").size() - 1;
			// save, submit, change people, send back (not from the first step), finish (at the last step), stop
			String action = manage ? "111" + (at > 0 ? "1" : "0") + (at == last ? "1" : "0") + "0" : "000000";
			return o("status", "1", "manage", manage ? "1" : "0", "content", html(r.data, it), "current_step", s(it, "step"),
					"price", s(it, "price"), "opinion", it.has("drafts") ? s(it.getAsJsonObject("drafts"), uid) : "", "action", action);
		});
		s.register("postSign2", Sign::post);
		s.register("getSignAttach", r -> {
			JsonObject it = flow(r.data, r.p("sign_id"));
			if (it == null || s(it, "attach").isEmpty()) return Data.fail("没有附件");
			return o("status", "1", "attach", url(r.data, it), "attach_size", s(it, "attach_size"));
		});
		s.register("postSignAttach", r -> replace(r, flow(r.data, r.p("sign_id"))));
		s.register("leaveDetail", r -> {
			JsonObject it = r.data.find("leaves", "id", r.p("id"));
			return it == null ? Data.fail("请假单不存在") : o("status", "1", "html", html(r.data, it));
		});
		s.register("leaveHandle", r -> {
			JsonObject it = r.data.find("leaves", "id", r.p("id"));
			String uid = uid(r);
			if (it == null || !has(it, "pending", uid)) return Data.fail("您没有该请假单的待办");
			JsonArray steps = arr(it, "steps");
			int at = index(it);
			if (r.p("action").equals("return")) {
				opinion(it, uid, "退回");
				moveTo(it, steps.get(0).getAsJsonObject());
			} else if (arr(it, "pending").size() > 1) opinion(it, uid, "同意");
			else {
				opinion(it, uid, "同意");
				if (at + 1 < steps.size()) moveTo(it, steps.get(at + 1).getAsJsonObject());
				else finish(it);
			}
			return Data.ok();
		});
	}

	/** A list of one kind: by category (type), handle tab (handleid) and keyword, 10 a page. */
	static JsonObject list(Req r, String key) {
		String uid = uid(r), type = arg(r, "type"), handle = arg(r, "handleid"), kw = r.p("keyword");
		JsonArray a = new JsonArray();
		for (JsonElement e : r.data.list(key)) {
			JsonObject it = e.getAsJsonObject();
			if ((type.isEmpty() || s(it, "cat").equals(type)) && tab(it, handle, uid) && (s(it, "title") + s(it, "project")).contains(kw))
				a.add(row(r.data, it, uid));
		}
		return page(a, r);
	}

	static JsonObject flow(Data d, String id) {
		return find(d, id, FLOWS);
	}

	/** postSign2: the actions of the sign detail and its dialogs. */
	static JsonObject post(Req r) {
		JsonObject it = flow(r.data, r.p("sign_id"));
		String uid = uid(r), type = r.p("type"), content = r.p("content");
		if (it == null) return Data.fail("该事项不存在");
		if (!has(it, "pending", uid)) return Data.fail("您没有该事项的待办");
		if (!r.p("current_step").isEmpty() && !r.p("current_step").equals(s(it, "step"))) return Data.fail("该事项已被他人处理，请刷新");
		JsonArray steps = arr(it, "steps");
		int at = index(it);
		JsonObject cur = steps.get(at).getAsJsonObject();
		switch (r.p("action")) {
		case "0":
			if (!it.has("drafts")) it.add("drafts", new JsonObject());
			it.getAsJsonObject("drafts").addProperty(uid, content);
			return Data.ok();
		case "1":
			if (type.equals("post")) {
				JsonObject to = step(it, r.p("step_id"));
				if (to == null) return Data.fail("请选择步骤");
				opinion(it, uid, content);
				if (!ids(r.p("remind_ids")).isEmpty())
					arr(it, "reminds").add(o("user", uid, "to", ids(r.p("remind_ids")), "content", r.p("remind_content"), "created", now()));
				moveTo(it, to);
				return Data.ok();
			}
			// others of this step still to sign, or the last step: done at once; else the following steps to choose from
			if (arr(it, "pending").size() > 1 || at == steps.size() - 1) {
				opinion(it, uid, content);
				if (arr(it, "pending").size() == 0) finish(it);
				return Data.ok();
			}
			JsonArray next = new JsonArray(), remind = new JsonArray();
			for (int i = at + 1; i < steps.size(); i++) {
				JsonObject st = steps.get(i).getAsJsonObject();
				next.add(o("id", s(st, "id"), "des", s(st, "des")));
				remind.add(o("step_name", s(st, "des"), "result", people(r.data, st)));
			}
			return o("status", "2", "step", next, "result", remind);
		case "2":
			if (!type.equals("post")) return o("status", "1", "step_name", s(cur, "des"), "result", people(r.data, cur));
			JsonArray pids = ids(r.p("pids"));
			if (pids.size() == 0) return Data.fail("请选择办理人");
			StringBuilder names = new StringBuilder();
			for (JsonElement p : pids) names.append(name(r.data, p.getAsString())).append(' ');
			opinion(it, uid, "变更办理人：" + names.toString().trim());
			cur.add("people", pids);
			moveTo(it, cur);
			return Data.ok();
		case "3":
			if (!type.equals("post")) {
				JsonArray back = new JsonArray();
				for (int i = 0; i < at; i++) back.add(o("id", s(steps.get(i).getAsJsonObject(), "id"), "des", s(steps.get(i).getAsJsonObject(), "des")));
				return o("status", "1", "result", back);
			}
			JsonObject to = step(it, r.p("step_id"));
			if (to == null || steps.asList().indexOf(to) >= at) return Data.fail("请选择要退回的步骤");
			opinion(it, uid, "退回至“" + s(to, "des") + "”：" + content);
			moveTo(it, to);
			return Data.ok();
		case "4":
			opinion(it, uid, content);
			finish(it);
			return Data.ok();
		default:
			return Data.fail("未知操作");
		}
	}

	/** The position of the current step, -1 when the item is finished. */
	static int index(JsonObject it) {
		JsonObject st = step(it, s(it, "step"));
		return st == null ? -1 : arr(it, "steps").asList().indexOf(st);
	}

	static JsonObject step(JsonObject it, String id) {
		for (JsonElement e : arr(it, "steps")) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	/** The people of a step as {pid, name}. */
	static JsonArray people(Data d, JsonObject step) {
		JsonArray a = new JsonArray();
		for (JsonElement p : arr(step, "people")) a.add(o("pid", p.getAsString(), "name", name(d, p.getAsString())));
		return a;
	}

	/** Records the user's opinion; the item leaves their pending and joins their handled. */
	static void opinion(JsonObject it, String uid, String content) {
		JsonObject st = step(it, s(it, "step"));
		arr(it, "opinions").add(o("user", uid, "step", s(st, "des"), "content", content, "created", now()));
		remove(it, "pending", uid);
		add(it, "done", uid);
		if (it.has("drafts")) it.getAsJsonObject("drafts").remove(uid);
	}

	static void moveTo(JsonObject it, JsonObject step) {
		it.addProperty("step", s(step, "id"));
		it.add("pending", arr(step, "people").deepCopy());
	}

	static void finish(JsonObject it) {
		it.addProperty("step", "");
		it.add("pending", new JsonArray());
	}

	/** The detail page: the form, the steps with their people, opinions, reminders and the attachment link. */
	static String html(Data d, JsonObject it) {
		StringBuilder b = new StringBuilder(head(d, it));
		if (!s(it, "project").isEmpty()) b.append("<p>项目：").append(s(it, "project")).append("</p>");
		if (!s(it, "form").isEmpty()) b.append("<p>类型：").append(s(it, "form")).append("</p>");
		b.append(s(it, "body")).append("<p><b>流程</b></p>");
		for (JsonElement e : arr(it, "steps")) {
			JsonObject st = e.getAsJsonObject();
			b.append("<p>").append(s(st, "id").equals(s(it, "step")) ? "▶ " : "").append(s(st, "id")).append(". ").append(s(st, "des")).append("：");
			for (JsonElement p : arr(st, "people")) b.append(name(d, p.getAsString())).append(' ');
			b.append("</p>");
		}
		if (s(it, "step").isEmpty()) b.append("<p>已办结</p>");
		b.append(opinions(d, it));
		for (JsonElement e : arr(it, "reminds")) {
			JsonObject m = e.getAsJsonObject();
			b.append("<p>").append(name(d, s(m, "user"))).append(" 提醒");
			for (JsonElement p : arr(m, "to")) b.append(' ').append(name(d, p.getAsString()));
			b.append("：").append(s(m, "content")).append("</p>");
		}
		b.append(link(d, it));
		return b.toString();
	}
}
