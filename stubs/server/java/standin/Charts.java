// Stand-in for the app's web backend (stubs/server): project statistics (getChartData) and the qualified suppliers.
package standin;

import static standin.Core.obj;
import static standin.Core.str;
import static standin.Projects.money;
import static standin.Projects.section;
import static standin.Projects.sum;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Charts {
	static void register(StandInServer s) {
		s.register("getChartData", Charts::chart);
		s.register("getSupplierMenus", r -> obj("status", "1", "result", r.data.list("supplierMenus")));
		s.register("getSupplierList", r -> {
			if (!r.p("item_id").isEmpty()) {
				JsonObject o = r.data.find("suppliers", "id", r.p("item_id"));
				if (o == null || !str(o, "menuId").equals(r.p("menu_id"))) return Data.fail("供货商不存在");
				return obj("status", "1", "data", "<h3>" + Projects.esc(str(o, "title")) + "</h3>" + Projects.table(new String[][] {{"简介", str(o, "subtitle")},
						{"规格", str(o, "spec")}, {"参考价", str(o, "price")}, {"联系人", str(o, "contact")}, {"电话", str(o, "phone")}}));
			}
			JsonArray all = new JsonArray();
			for (JsonElement e : r.data.list("suppliers")) {
				JsonObject o = e.getAsJsonObject();
				if (str(o, "menuId").equals(r.p("menu_id"))) all.add(obj("id", str(o, "id"), "title", str(o, "title"), "subtitle", str(o, "subtitle")));
			}
			return Data.page(all, r.i("pageindex", 1), 10);
		});
	}

	private static JsonObject chart(Req r) {
		JsonArray projects = r.data.list("projects");
		int[] stage = new int[Projects.STAGES.length];
		double invest = 0, contract = 0, paid = 0, changeSum = 0;
		int bids = 0, changes = 0, nodes = 0, done = 0, quality = 0, open = 0;
		for (JsonElement e : projects) {
			JsonObject p = e.getAsJsonObject();
			int st = (int) Projects.num(str(p, "stage"));
			if (st >= 0 && st < stage.length) stage[st]++;
			invest += Projects.num(str(p, "money"));
			contract += sum(section(p, "contract"), "price");
			paid += sum(section(p, "contract"), "paid");
			changeSum += sum(section(p, "change"), "evaluate");
			bids += section(p, "bid").size();
			changes += section(p, "change").size();
			for (JsonElement n : section(p, "plan")) {
				nodes++;
				if (str(n.getAsJsonObject(), "handleStatus").equals("完成")) done++;
			}
			for (JsonElement q : section(p, "quality")) {
				quality++;
				if (!str(q.getAsJsonObject(), "status").equals("已处理")) open++;
			}
		}
		JsonArray pie = new JsonArray(), rect = new JsonArray();
		int total = projects.size();
		for (int i = 0; i < stage.length; i++)
			pie.add(obj("name", Projects.STAGES[i], "num", String.valueOf(stage[i]), "percent", total == 0 ? 0 : Math.round(stage[i] * 1000.0 / total) / 10.0));
		rect.add(obj("name", "项目总数", "num", total + "个"));
		for (int i = 0; i < stage.length; i++) rect.add(obj("name", Projects.STAGES[i] + "项目", "num", stage[i] + "个"));
		String[][] figures = {{"总投资", money(invest) + "万元"}, {"合同总额", money(contract) + "万元"}, {"已付合同款", money(paid) + "万元"},
				{"招标标段", bids + "个"}, {"工程变更", changes + "项"}, {"变更金额", money(changeSum) + "万元"}, {"计划节点", nodes + "个"},
				{"已完成节点", done + "个"}, {"质量安全问题", quality + "项"}, {"未处理问题", open + "项"}};
		for (String[] f : figures) rect.add(obj("name", f[0], "num", f[1]));
		return obj("status", "1", "pie", pie, "rectangle", rect);
	}
}
