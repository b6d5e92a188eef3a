// Stand-in for the app's web backend (stubs/server): project statistics (getChartData) and the qualified suppliers.
package standin;

import static standin.Office.o;
import static standin.Office.s;
import static standin.Projects.money;
import static standin.Projects.section;
import static standin.Projects.sum;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Charts {
	static void register(StandInServer s) {
		s.register("getChartData", Charts::chart);
		s.register("getSupplierMenus", r -> o("status", "1", "result", r.data.list("supplierMenus")));
		s.register("getSupplierList", r -> {
			if (!r.p("item_id").isEmpty()) {
				JsonObject o = r.data.find("suppliers", "id", r.p("item_id"));
				if (o == null || !s(o, "menuId").equals(r.p("menu_id"))) return Data.fail("供货商不存在");
				return o("status", "1", "data", "<h3>" + Projects.esc(s(o, "title")) + "</h3>" + Projects.table(new String[][] {{"简介", s(o, "subtitle")},
						{"规格", s(o, "spec")}, {"参考价", s(o, "price")}, {"联系人", s(o, "contact")}, {"电话", s(o, "phone")}}));
			}
			JsonArray all = new JsonArray();
			for (JsonElement e : r.data.list("suppliers")) {
				JsonObject o = e.getAsJsonObject();
				if (s(o, "menuId").equals(r.p("menu_id"))) all.add(o("id", s(o, "id"), "title", s(o, "title"), "subtitle", s(o, "subtitle")));
			}
			return Office.page(all, r);
		});
	}

	private static JsonObject chart(Req r) {
		JsonArray projects = r.data.list("projects");
		if (projects.size() == 0) return Data.fail("暂无统计数据");
		int[] stage = new int[Projects.STAGES.length];
		double invest = 0, contract = 0, paid = 0, changeSum = 0;
		int bids = 0, changes = 0, nodes = 0, done = 0, quality = 0, open = 0;
		for (JsonElement e : projects) {
			JsonObject p = e.getAsJsonObject();
			int st = (int) Projects.num(s(p, "stage"));
			if (st >= 0 && st < stage.length) stage[st]++;
			invest += Projects.num(s(p, "money"));
			contract += sum(section(p, "contract"), "price");
			paid += sum(section(p, "contract"), "paid");
			changeSum += sum(section(p, "change"), "evaluate");
			bids += section(p, "bid").size();
			changes += section(p, "change").size();
			for (JsonElement n : section(p, "plan")) {
				nodes++;
				if (s(n.getAsJsonObject(), "handleStatus").equals("完成")) done++;
			}
			for (JsonElement q : section(p, "quality")) {
				quality++;
				if (!s(q.getAsJsonObject(), "status").equals("已处理")) open++;
			}
		}
		JsonArray pie = new JsonArray(), rect = new JsonArray();
		int total = projects.size();
		for (int i = 0; i < stage.length; i++)
			pie.add(o("name", Projects.STAGES[i], "num", String.valueOf(stage[i]), "percent", total == 0 ? 0 : Math.round(stage[i] * 1000.0 / total) / 10.0));
		rect.add(o("name", "项目总数", "num", total + "个"));
		for (int i = 0; i < stage.length; i++) rect.add(o("name", Projects.STAGES[i] + "项目", "num", stage[i] + "个"));
		String[][] figures = {{"总投资", money(invest) + "万元"}, {"合同总额", money(contract) + "万元"}, {"已付合同款", money(paid) + "万元"},
				{"招标标段", bids + "个"}, {"工程变更", changes + "项"}, {"变更金额", money(changeSum) + "万元"}, {"计划节点", nodes + "个"},
				{"已完成节点", done + "个"}, {"质量安全问题", quality + "项"}, {"未处理问题", open + "项"}};
		for (String[] f : figures) rect.add(o("name", f[0], "num", f[1]));
		return o("status", "1", "pie", pie, "rectangle", rect);
	}
}
