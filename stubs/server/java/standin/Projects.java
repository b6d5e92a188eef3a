// Stand-in for the app's web backend (stubs/server): projects, their sections (plan, data, bid, ...) and what the app adds to them.
package standin;

import static standin.Office.o;
import static standin.Office.s;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Projects {
	/** Section keys by ProjectDetailType index, and the tab names. */
	static final String[] SECTIONS = {"info", "plan", "data", "bid", "contract", "monthly", "change", "cost", "quality"};
	static final String[] NAMES = {"基本信息", "计划节点", "工程资料", "招标信息", "建设合同", "进度月报", "工程变更", "工程造价", "质量安全"};
	static final String[] STAGES = {"施工", "预备", "前期", "竣工", "已决算"};
	/** Labels of item fields, in the order the detail pages show them. */
	static final String[][] LABELS = {{"code", "编号"}, {"name", "名称"}, {"stageType", "所属阶段"}, {"bid", "中标单位"}, {"owner", "合同单位"},
			{"price", "金额（万元）"}, {"paid", "已支付（万元）"}, {"estimate", "概算（万元）"}, {"contract", "合同价（万元）"}, {"total", "结算价（万元）"},
			{"detail", "内容"}, {"kind", "变更类型"}, {"evaluate", "变更金额（万元）"}, {"reason", "原因"}, {"audit", "审核金额（万元）"}, {"des", "问题描述"}, {"source", "来源"}, {"status", "处理情况"},
			{"people", "责任人"}, {"creator", "填报人"}, {"planTime", "计划时间"}, {"actualTime", "实际时间"}, {"handleStatus", "办理状态"}, {"occurTime", "发生时间"}, {"time", "日期"}};

	static void register(StandInServer s) {
		s.register("getProjectList", r -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : r.data.list("projects")) {
				JsonObject p = e.getAsJsonObject();
				if (s(p, "stage").equals(r.p("type")))
					all.add(o("id", s(p, "id"), "name", s(p, "name"), "gcProperty", s(p, "gcProperty"), "jsProperty", s(p, "jsProperty"),
							"type", s(p, "type"), "money", s(p, "money")));
			}
			return Office.page(all, r);
		});
		s.register("getProjectNavigations", r -> {
			JsonObject p = r.data.find("projects", "id", r.p("id"));
			JsonArray nav = new JsonArray();
			for (int t = 0; t < SECTIONS.length; t++)
				if (p == null || t == 0 || p.has(SECTIONS[t])) nav.add(o("type", t, "name", NAMES[t], "isadd", t == 2 || t == 5 || t == 6 || t == 8 ? 1 : 0));
			return o("status", "1", "result", nav);
		});
		s.register("getProjectDetail", Projects::detail);
		s.register("getProjectDetail2", r -> {
			JsonObject p = project(r);
			JsonArray months = section(p, "monthly"), all = new JsonArray();
			for (JsonElement e : months) {
				JsonObject m = e.getAsJsonObject();
				if (!s(m, "type").equals("总结")) continue;
				String t = s(m, "time");
				JsonObject plan = null, next = null;
				for (JsonElement x : months) {
					JsonObject o = x.getAsJsonObject();
					if (s(o, "type").equals("计划") && s(o, "time").equals(t)) plan = o;
					if (s(o, "type").equals("计划") && s(o, "time").equals(nextMonth(t))) next = o;
				}
				String[] ym = t.split("/");
				String title = ym[0] + "年" + ym[1] + "月";
				all.add(o("id", s(m, "id"), "time", title, "detail", s(m, "detail"), "actualInvest", s(m, "price"), "planInvest", s(plan, "price"),
						"content", "<h3>" + title + "进度月报</h3>" + table(new String[][] {{"本月完成", s(m, "detail")}, {"存在问题", s(m, "problem")},
								{"实际投资（万元）", s(m, "price")}, {"计划投资（万元）", s(plan, "price")}, {"下月计划", s(next, "detail")}, {"下月计划投资（万元）", s(next, "price")}})));
			}
			return Office.page(reverse(all), r);
		});
		s.register("getProjectContent", r -> {
			int t = r.i("type", 2);
			JsonObject item = null;
			for (JsonElement e : r.data.list("projects"))
				for (JsonElement x : section(e.getAsJsonObject(), SECTIONS[t < 1 || t > 8 ? 2 : t])) {
					JsonObject o = x.getAsJsonObject();
					if (s(o, t == 2 ? "subgroupid" : "id").equals(r.p("sid"))) item = o;
				}
			if (item == null) return Data.fail("内容不存在");
			return o("status", "1", "content", content(item));
		});
		s.register("search", Projects::search);
		s.register("getNodeDetail", r -> {
			JsonObject n = node(r);
			if (n == null) return Data.fail("节点不存在");
			JsonObject o = n.deepCopy();
			o.addProperty("status", editable(n) ? "1" : "0");
			o.addProperty("content", content(n));
			return o;
		});
		s.register("addNodePlan", r -> {
			JsonObject n = node(r);
			if (n == null || !editable(n)) return Data.fail("节点不可编辑");
			if (!r.p("handleState").isEmpty()) n.addProperty("handleStatus", r.p("handleState"));
			String start = r.p("actualStart"), end = r.p("actualEnd");
			if (!start.isEmpty() || !end.isEmpty()) n.addProperty("actualTime", start + "~" + (end.isEmpty() ? "未完成" : end));
			if (!r.p("overtimeReason").isEmpty()) n.addProperty("reason", r.p("overtimeReason"));
			attach(r, n);
			return Data.ok();
		});
		s.register("getProjectDataCategory", r -> o("status", "1", "result", r.data.list("dataCategories")));
		s.register("postProjectData", r -> {
			JsonObject p = project(r);
			if (p == null || r.p("title").isEmpty()) return Data.fail("添加失败");
			String type = r.data.find("dataCategories", "groupid", r.p("type")) != null ? r.p("type") : "1";
			JsonObject d = o("subgroupid", r.data.nextId(), "groupid", type, "title", r.p("title"), "people", s(r.user, "name"),
					"time", Office.now(), "content", "<p>" + esc(r.p("content")) + "</p>");
			attach(r, d);
			prepend(p, "data", d);
			return Data.ok();
		});
		s.register("getAddProjectChangeDefaultData", r -> {
			JsonObject p = project(r);
			JsonArray changes = section(p, "change");
			return o("status", "1", "applynum", String.valueOf(changes.size() + 1), "totalprice", money(sum(changes, "evaluate")),
					"result", p == null ? new JsonArray() : section(p, "changeCodes"));
		});
		s.register("addProjectChange", r -> {
			JsonObject p = project(r);
			if (p == null || find(section(p, "changeCodes"), "code", r.p("code")) == null) return Data.fail("添加失败");
			double est = num(r.p("estimate"));
			JsonObject c = o("id", r.data.nextId(), "code", "BG-" + r.p("code") + "-" + r.p("applynum"), "detail", r.p("content"),
					"evaluate", money(r.p("status").equals("0") ? -Math.abs(est) : Math.abs(est)), "audit", "", "creator", s(r.user, "name"),
					"time", date(r.p("time")), "kind", r.p("status").equals("0") ? "减少" : "增加", "applynum", r.p("applynum"));
			attach(r, c);
			prepend(p, "change", c);
			return Data.ok();
		});
		s.register("getAddProjectQualityDefaultData", r -> project(r) == null ? Data.fail("项目不存在")
				: o("status", "1", "codeList", r.data.list("qualityCodes"), "sourceList", r.data.list("qualitySources")));
		s.register("addProjectQuality", r -> {
			JsonObject p = project(r);
			if (p == null || r.data.find("qualityCodes", "code", r.p("code")) == null) return Data.fail("添加失败");
			JsonObject q = o("id", r.data.nextId(), "code", r.p("code") + "-" + r.data.nextId(), "status", r.p("status").equals("0") ? "未处理" : "已处理",
					"source", r.p("source"), "creator", s(r.user, "name"), "occurTime", date(r.p("time")), "des", r.p("des"));
			attach(r, q);
			prepend(p, "quality", q);
			return Data.ok();
		});
		s.register("addMonthly", r -> {
			JsonObject p = project(r);
			String[] t = r.p("time").split("-");
			if (p == null || t.length < 2) return Data.fail("添加失败");
			String month = Integer.parseInt(t[0]) + "/" + Integer.parseInt(t[1]) + "/1";
			month(p, r, month, "总结", r.p("summary_content"), r.p("summary_problem"), r.p("summary_price"));
			month(p, r, nextMonth(month), "计划", r.p("plan_content"), "", r.p("plan_price"));
			return Data.ok();
		});
	}

	private static JsonObject detail(Req r) {
		JsonObject p = project(r);
		if (p == null) return Data.fail("项目不存在");
		int t = r.i("type", 0);
		JsonArray items = section(p, SECTIONS[t < 0 || t > 8 ? 0 : t]);
		switch (t) {
		case 1: {
			Map<String, JsonArray> groups = new LinkedHashMap<>();
			for (JsonElement e : items) {
				JsonObject n = e.getAsJsonObject();
				groups.computeIfAbsent(s(n, "stageType"), k -> new JsonArray()).add(n);
			}
			JsonArray result = new JsonArray();
			for (Map.Entry<String, JsonArray> g : groups.entrySet()) result.add(o("stageType", g.getKey(), "subResult", g.getValue()));
			return o("status", "1", "result", result);
		}
		case 2: {
			JsonArray result = new JsonArray();
			for (JsonElement c : r.data.list("dataCategories")) {
				JsonArray list = new JsonArray();
				for (JsonElement e : items)
					if (s(e.getAsJsonObject(), "groupid").equals(s(c.getAsJsonObject(), "groupid"))) list.add(e);
				if (list.size() > 0) result.add(o("group", s(c.getAsJsonObject(), "groupname"), "subResult", list));
			}
			return o("status", "1", "result", result);
		}
		case 5:
			return o("status", "1", "invest", s(p, "money"), "result", items);
		case 7:
			return o("status", "1", "result", withContent(items));
		case 3: case 4: case 6: case 8: {
			JsonObject o = Office.page(withContent(items), r);
			if (t == 4) {
				o.addProperty("totalhtj", money(sum(items, "price")));
				o.addProperty("totalhtzj", money(sum(items, "paid")));
			}
			if (t == 6) o.addProperty("totalprice", money(sum(items, "evaluate")));
			return o;
		}
		default: {
			JsonObject o = o("status", "1");
			for (Map.Entry<String, JsonElement> e : p.entrySet()) if (e.getValue().isJsonPrimitive()) o.add(e.getKey(), e.getValue());
			o.addProperty("content", "<h3>" + esc(s(p, "name")) + "</h3>" + table(new String[][] {{"项目编号", s(p, "code")}, {"项目阶段", s(p, "type")},
					{"工程性质", s(p, "gcProperty")}, {"建设性质", s(p, "jsProperty")}, {"总投资（万元）", s(p, "money")}, {"建设单位", s(p, "owner")},
					{"建设地点", s(p, "address")}, {"项目负责人", s(p, "manager")}, {"计划工期", s(p, "start") + " 至 " + s(p, "end")}, {"项目简介", s(p, "brief")}}));
			return o;
		}
		}
	}

	private static JsonObject search(Req r) {
		String kw = r.p("keyword").trim();
		JsonArray result = new JsonArray();
		JsonObject p = r.p("id").isEmpty() ? null : project(r);
		if (p != null) {
			int t = r.i("type", 2);
			for (JsonElement e : section(p, SECTIONS[t < 1 || t > 8 ? 2 : t])) {
				JsonObject o = e.getAsJsonObject();
				String title = !s(o, "title").isEmpty() ? s(o, "title") : !s(o, "name").isEmpty() ? s(o, "name") : s(o, "code");
				if (title.contains(kw) || s(o, "code").contains(kw))
					result.add(o("id", s(o, t == 2 ? "subgroupid" : "id"), "title", title));
			}
		} else if (r.p("id").isEmpty()) {
			for (JsonElement e : r.data.list("projects")) {
				JsonObject o = e.getAsJsonObject();
				if ((r.p("type").equals("-1") || s(o, "stage").equals(r.p("type"))) && (s(o, "name").contains(kw) || s(o, "code").contains(kw)))
					result.add(o("id", s(o, "id"), "title", s(o, "name")));
			}
		}
		return o("status", "1", "result", result);
	}

	static JsonObject project(Req r) {
		return r.data.find("projects", "id", r.p("id"));
	}

	/** The project's list of a section (made empty if absent); an empty list for no project. */
	static JsonArray section(JsonObject p, String key) {
		if (p == null) return new JsonArray();
		if (!p.has(key)) p.add(key, new JsonArray());
		return p.getAsJsonArray(key);
	}

	private static JsonObject node(Req r) {
		for (JsonElement e : r.data.list("projects")) {
			JsonObject n = find(section(e.getAsJsonObject(), "plan"), "id", r.p("dataid"));
			if (n != null) return n;
		}
		return null;
	}

	/** A plan node can be edited until it is done or needs no handling. */
	private static boolean editable(JsonObject n) {
		return !s(n, "handleStatus").equals("完成") && !s(n, "handleStatus").equals("无需办理");
	}

	private static void month(JsonObject p, Req r, String time, String type, String detail, String problem, String price) {
		JsonArray months = section(p, "monthly");
		for (int i = months.size() - 1; i >= 0; i--) {
			JsonObject m = months.get(i).getAsJsonObject();
			if (s(m, "time").equals(time) && s(m, "type").equals(type)) months.remove(i);
		}
		months.add(o("id", r.data.nextId(), "time", time, "type", type, "detail", detail, "problem", problem, "price", price));
	}

	/** "yyyy/M/1" of the month after the given "yyyy/M/1". */
	static String nextMonth(String t) {
		String[] ym = t.split("/");
		int y = Integer.parseInt(ym[0]), m = Integer.parseInt(ym[1]);
		return (m == 12 ? y + 1 : y) + "/" + (m == 12 ? 1 : m + 1) + "/1";
	}

	/** Keeps the request's file and links it from the item. */
	private static void attach(Req r, JsonObject item) {
		if (r.file == null) return;
		String name = r.data.nextId() + "-" + r.file.filename;
		if (!item.has("attachments")) item.add("attachments", new JsonArray());
		item.getAsJsonArray("attachments").add(o("name", r.file.filename, "url", r.data.saveFile(name, r.file.bytes)));
	}

	/** The item's HTML: its own content, else a table of its fields; with links to its attachments. */
	static String content(JsonObject item) {
		StringBuilder b = new StringBuilder(s(item, "content"));
		if (b.length() == 0) {
			String[][] rows = new String[LABELS.length][];
			for (int i = 0; i < rows.length; i++) rows[i] = new String[] {LABELS[i][1], s(item, LABELS[i][0])};
			b.append(table(rows));
		}
		if (item.has("attachments"))
			for (JsonElement e : item.getAsJsonArray("attachments"))
				b.append("<p>附件：<a href=\"").append(s(e.getAsJsonObject(), "url")).append("\">").append(esc(s(e.getAsJsonObject(), "name"))).append("</a></p>");
		return b.toString();
	}

	private static JsonArray withContent(JsonArray items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.addProperty("content", content(e.getAsJsonObject()));
			a.add(o);
		}
		return a;
	}

	static String table(String[][] rows) {
		StringBuilder b = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
		for (String[] row : rows) if (!row[1].isEmpty()) b.append("<tr><td>").append(row[0]).append("</td><td>").append(esc(row[1])).append("</td></tr>");
		return b.append("</table>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	static JsonObject find(JsonArray a, String field, String value) {
		for (JsonElement e : a) if (s(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
		return null;
	}

	private static void prepend(JsonObject p, String key, JsonObject item) {
		JsonArray a = new JsonArray();
		a.add(item);
		a.addAll(section(p, key));
		p.add(key, a);
	}

	private static JsonArray reverse(JsonArray a) {
		JsonArray b = new JsonArray();
		for (int i = a.size() - 1; i >= 0; i--) b.add(a.get(i));
		return b;
	}

	static double sum(JsonArray items, String field) {
		double s = 0;
		for (JsonElement e : items) s += num(s(e.getAsJsonObject(), field));
		return s;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	/** A date the app sent as "yyyy-M-d"; anything else (the label's default text) becomes today. */
	private static String date(String s) {
		return s.matches("\\d{4}-\\d{1,2}-\\d{1,2}") ? s : new java.text.SimpleDateFormat("yyyy-M-d").format(new java.util.Date());
	}
}
