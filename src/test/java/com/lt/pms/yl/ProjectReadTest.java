/*
 * Robolectric tests that drive the project tab of the main screen, the project search screen and a
 * single project's section screen, checking list contents, paging, list caching and the detail
 * screens that rows open. Before each test, login() deletes the app database and logs a user in,
 * and stopRequests cancels outstanding requests afterwards. The helpers build on each other:
 * projectTab opens a fresh main screen on its project tab, page selects a pager page and returns
 * that page's fragment once its view exists, list unwraps the pull list inside a fragment, and
 * rows counts its data rows. Tests poll with waitFor and call frame to run the main looper between
 * steps that depend on layout.
 */
package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lt.pms.yl.activity.CategoryDetailActivity;
import com.lt.pms.yl.activity.DataDetailActivity;
import com.lt.pms.yl.activity.MainActivity;
import com.lt.pms.yl.activity.ProjectCategoryActivity;
import com.lt.pms.yl.activity.SearchActivity;
import com.lt.pms.yl.db.DataDetailDao;
import com.lt.pms.yl.db.DatabaseHelper;
import com.lt.pms.yl.db.SearchRecordDao;
import com.lt.pms.yl.fragment.ProjectFragment;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J15-J18: projects by stage, project search, search inside a project, a project's section tabs. */
@RunWith(RobolectricTestRunner.class)
public class ProjectReadTest {

	@After
	public void stopRequests() {
		cancelRequests();
	}

	@Before
	public void login() throws Exception {
		// anEmptyKeywordIsRefused expects zero stored search records, and
		// aCachedListYoungerThanTenMinutesIsShownWithoutARequest expects an empty cache at the
		// start, so this deletion has to come before the login.
		DatabaseHelper.delete(app()); // the app's database stays open across tests
		loggedIn("zhangwei", "123456");
	}

	/** The main screen showing its project tab. */
	private static View projectTab() throws Exception {
		// Each call starts a new MainActivity, so repeated calls within one test each get their
		// own screen and fragment.
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.bar_btn_project).performClick();
		settle();
		// The fragment is found by type among the manager's fragments rather than by position. If
		// no ProjectFragment is present, the AssertionError below fails the test.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ProjectFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no project tab");
	}

	/** Shows page i of the screen's pager; its fragment once made. */
	private static Fragment page(View screen, int i) throws Exception {
		ViewPager vp = screen.findViewById(R.id.viewpager);
		// Waits until the adapter has more than i pages. For example, i = 3 needs a count of at
		// least 4, which is the case on a project screen with nine section tabs.
		waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() > i);
		vp.setCurrentItem(i);
		// The fragment from getItem is the one the test waits on and returns, so the adapter has
		// to hand back the same instance the pager shows; otherwise its view would never be
		// created.
		Fragment f = ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
		waitFor(() -> f.getView() != null);
		return f;
	}

	private static ListView list(Fragment f) {
		// getRefreshableView returns the plain ListView that the pull-to-refresh wrapper holds,
		// which is where rows, selection and item clicks live.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.base_pull_list)).getRefreshableView();
	}

	/** The rows of a pull list, without its pull header and footer. */
	private static int rows(ListView lv) {
		// For example, ten loaded projects give an adapter count of 12, so rows returns 10.
		return lv.getAdapter().getCount() - 2;
	}

	/** Lays the screen out again, as the next frame does. */
	private static void frame() {
		// Runs main-looper tasks that fall due within the next 50 ms, which includes the layout
		// pass and any load started by a scroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static ProjectCategoryActivity project1() throws Exception {
		// Project id 1 is the project the tests expect to have nine section tabs and data
		// documents.
		Intent in = new Intent().putExtra("id", "1").putExtra("name", "沙河路道路改造工程");
		return start(ProjectCategoryActivity.class, in);
	}

	private static SearchActivity search(Activity from, String keyword) throws Exception {
		// next returns the activity that from has just started. The caller must therefore have
		// already clicked whatever opens SearchActivity.
		SearchActivity s = (SearchActivity) next(from);
		((EditText) s.findViewById(R.id.search_et)).setText(keyword);
		s.findViewById(R.id.confirm_btn).performClick();
		ListView result = s.findViewById(R.id.result_listview);
		// The result list is treated as showing only once the answer has arrived. The frame
		// afterwards lays its rows out so their texts can be read.
		waitFor(() -> result.getVisibility() == View.VISIBLE);
		frame();
		return s;
	}

	@Test
	public void aStageListsItsProjectsAndOneOpensWithItsSectionTabs() throws Exception {
		View tab = projectTab();
		// Page 1 is the 预备 stage, which has three projects.
		Fragment yb = page(tab, 1);
		waitFor(() -> rows(list(yb)) == 3);
		assertTrue(texts(yb.getView()).contains("共3个项目|"));
		assertTrue(texts(yb.getView()).contains("北环线道路拓宽工程|新建/水利/预备|总投资：26354.01万元|"));
		Fragment sg = page(tab, 0);
		waitFor(() -> rows(list(sg)) == 10);
		// The header reports 11 projects while only 10 rows are loaded, so the total shown comes
		// from the answer and not from the row count.
		assertTrue(texts(sg.getView()).startsWith("共11个项目|"));
		// 北环线 belongs to 预备, so its absence shows that each page lists only its own stage.
		assertFalse(texts(sg.getView()).contains("北环线"));

		// Position 0 is the pull header, so position 1 is the first project row, 沙河路道路改造工程.
		list(sg).performItemClick(null, 1, 0);
		Activity cat = next(sg.getActivity());
		assertEquals(ProjectCategoryActivity.class, cat.getClass());
		// The tab strip fills in after the project screen's load, so the test waits for it to have
		// text before reading it.
		waitFor(() -> texts(cat.findViewById(R.id.tabs)).length() > 0);
		assertTrue(texts(cat.getWindow().getDecorView()).startsWith("沙河路道路改造工程|"));
		assertEquals("基本信息|计划节点|工程资料|招标信息|建设合同|进度月报|工程变更|工程造价|质量安全|", texts(cat.findViewById(R.id.tabs)));
	}

	@Test
	public void pullUpLoadsTheNextPageAndStopsAtTheLast() throws Exception {
		View tab = projectTab();
		Fragment sg = page(tab, 0);
		ListView first = list(sg);
		waitFor(() -> rows(first) == 10);
		// With the header at position 0 and rows at 1 to 10, selecting position 10 reaches the
		// last loaded row, which asks for page 2.
		first.setSelection(10);
		frame();
		waitFor(() -> rows(first) == 11);
		// 竣工 lies beyond the pager's off-screen limit, so 施工's list is rebuilt from its cached first page
		((ViewPager) tab.findViewById(R.id.viewpager)).setCurrentItem(3, false);
		// The view being null confirms that 施工's fragment gave up its view when the pager moved
		// three pages away.
		assertNull(sg.getView());
		page(tab, 0);
		PullToRefreshListView pull = sg.getView().findViewById(R.id.base_pull_list);
		ListView lv = pull.getRefreshableView();
		// the rebuilt list may keep its scroll at the end and ask for page 2 itself; the selection asks at most once
		lv.setSelection(10);
		frame();
		waitFor(() -> rows(lv) == 11);
		// Position 11 is now the last row of 11. Since page 2 was the last page, this scroll must
		// not start another request.
		lv.setSelection(11);
		frame();
		assertFalse(pull.isRefreshing()); // no further page asked for
		assertTrue(texts(lv).contains("文化艺术中心|"));
		// After everything pending has run, the count is still 11, so no late page was appended.
		settle();
		assertEquals(11, rows(lv));
	}

	@Test
	public void aSectionRebuiltFromItsCachedFirstPageLoadsItsSecondPageAgain() throws Exception {
		View screen = project1().getWindow().getDecorView();
		// Each listed tab index is a pager page of project 1's section screen.
		for (int t : new int[] {3, 4, 6, 8}) { // bid, contract, change and quality have more than ten rows
			ListView first = list(page(screen, t));
			waitFor(() -> rows(first) == 10);
			first.setSelection(10);
			frame();
			waitFor(() -> rows(first) > 10);
			// The full count after the second page is kept so the rebuilt list is held to the same
			// number, not merely to more than ten.
			int all = rows(first);
			page(screen, 0); // beyond the pager's off-screen limit, so the section's view is rebuilt from its cache
			ListView lv = list(page(screen, t));
			lv.setSelection(10);
			frame();
			// Scrolling the rebuilt list has to fetch the second page again, bringing it back to
			// the count recorded before.
			waitFor(() -> rows(lv) == all);
		}
	}

	@Test
	public void aCachedListYoungerThanTenMinutesIsShownWithoutARequest() throws Exception {
		freshServer();
		loggedIn("zhangwei", "123456");
		waitFor(() -> rows(list(page(projectTab(), 0))) == 10);
		// The project is renamed on the server only after the first list has been loaded and
		// cached.
		server().data().find("projects", "id", "1").addProperty("name", "沙河路改造工程（改名）");

		Fragment cached = page(projectTab(), 0);
		settle();
		// Within ten minutes, the cached name is still shown, which shows no request was made.
		assertTrue(texts(cached.getView()).contains("沙河路道路改造工程|"));

		// Ages every cached project row by 11 × 60 × 1000 = 660000 ms, one minute past the
		// ten-minute limit, so the next load has to ask the server.
		DatabaseHelper.getInstance(app()).execSQL("update project set time = ?", new Object[] {System.currentTimeMillis() - 11 * 60 * 1000});
		Fragment stale = page(projectTab(), 0);
		waitFor(() -> {
			// frame runs inside the condition so that each poll also advances the main looper.
			frame();
			return texts(stale.getView()).contains("沙河路改造工程（改名）|");
		});
	}

	@Test
	public void aProjectIsFoundByAWordOfItsNameAndOpens() throws Exception {
		View tab = projectTab();
		// The search icon on the project tab starts SearchActivity, which the search helper picks
		// up with next.
		tab.findViewById(R.id.base_search_iv).performClick();
		SearchActivity s = search((Activity) tab.getContext(), "道路");
		ListView result = s.findViewById(R.id.result_listview);
		assertEquals("沙河路道路改造工程|", texts(result)); // the 施工 tab's search: not 北环线道路拓宽工程 (预备)

		// Unlike the pull lists, this result list has no header, so position 0 is the first hit.
		result.performItemClick(null, 0, 0);
		// Only the intent is checked; the project screen itself is not started here.
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(ProjectCategoryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("id"));
		assertEquals("沙河路道路改造工程", open.getStringExtra("name"));
	}

	@Test
	public void aSearchIsRememberedAndRunsAgainFromTheHistory() throws Exception {
		// Type 1 finds 北环线道路拓宽工程, where the 施工 tab's search in
		// aProjectIsFoundByAWordOfItsNameAndOpens finds 沙河路道路改造工程 for the same word. The type
		// extra therefore decides which projects are searched.
		Intent in = new Intent().putExtra("type", 1);
		SearchActivity first = start(SearchActivity.class, in);
		((EditText) first.findViewById(R.id.search_et)).setText("道路");
		first.findViewById(R.id.confirm_btn).performClick();
		settle();

		// A second SearchActivity with the same type has to list the keyword that the first one
		// stored.
		SearchActivity again = start(SearchActivity.class, in);
		ListView history = again.findViewById(R.id.record_listview);
		frame();
		assertTrue(texts(history).contains("道路|"));
		history.performItemClick(null, 1, 0);
		ListView result = again.findViewById(R.id.result_listview);
		waitFor(() -> result.getVisibility() == View.VISIBLE);
		frame();
		assertEquals("北环线道路拓宽工程|", texts(result));
	}

	@Test
	public void anEmptyKeywordIsRefused() throws Exception {
		SearchActivity s = start(SearchActivity.class, new Intent().putExtra("type", 0));
		EditText keyword = s.findViewById(R.id.search_et);
		// A keyword made only of spaces counts as empty.
		keyword.setText("  ");
		s.findViewById(R.id.confirm_btn).performClick();
		assertNotNull(keyword.getAnimation()); // the field shakes
		settle();
		// No dialog means no search request was started.
		assertNull(ShadowDialog.getLatestDialog()); // no search ran
		assertEquals(View.GONE, s.findViewById(R.id.result_listview).getVisibility());
		// The search record store for type 0 stays empty, so a refused keyword is not remembered.
		assertEquals(0, new SearchRecordDao(app()).getData(0).size());
	}

	@Test
	public void aWordFoundInAProjectsDataOpensTheDocument() throws Exception {
		ProjectCategoryActivity cat = project1();
		View screen = cat.getWindow().getDecorView();
		// Page 2 is the 工程资料 tab, which shows the more button.
		page(screen, 2);
		View more = screen.findViewById(R.id.base_more_btn);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		View content = shadowOf(app()).getLatestPopupWindow().getContentView();
		// The popup's content view is a ListView whose items are MenuItems, and the 搜索 item is
		// found by its title.
		ListView menu = (ListView) content;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if ("搜索".equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
				menu.performItemClick(null, i, 0);
			}
		}
		SearchActivity s = search(cat, "监理月报");
		ListView result = s.findViewById(R.id.result_listview);
		// Two documents of project 1 contain the keyword, listed in this order.
		assertEquals("监理月报（4）|监理月报（3）|", texts(result));

		result.performItemClick(null, 0, 0);
		Activity doc = next(s);
		assertEquals(DataDetailActivity.class, doc.getClass());
		assertTrue(html(doc).contains("监理月报的相关说明，由王强整理上传。"));
	}

	@Test
	public void aDocumentGoneFromTheServerShowsTheErrorAndKeepsItsCachedCopy() throws Exception {
		Intent i = new Intent().putExtra("id", "1014").putExtra("type", "2").putExtra("title", "施工组织设计（1）");
		// This first open stores the document in the local cache, which the later assertion reads
		// back.
		assertTrue(html(start(DataDetailActivity.class, i)).contains("施工组织设计的相关说明"));
		JsonObject item = server().data().find("projects", "id", "1").getAsJsonArray("data").get(0).getAsJsonObject();
		item.addProperty("subgroupid", "1014-gone"); // the server answers without content
		try {
			Activity doc = start(DataDetailActivity.class, i);
			waitFor(() -> texts(doc.findViewById(R.id.retryview)).contains("加载失败"));
			// After the failed load, the cached copy in DataDetailDao still holds the earlier
			// content, so a failure does not overwrite it.
			assertTrue(new DataDetailDao(app()).getDataById("1014").contains("施工组织设计的相关说明"));
		} finally {
			// The server item is restored even if an assertion fails, leaving the shared data as
			// other tests expect it.
			item.addProperty("subgroupid", "1014");
		}
	}

	@Test
	public void eachSectionTabShowsItsItemsAndOpensTheirDetail() throws Exception {
		ProjectCategoryActivity cat = project1();
		View screen = cat.getWindow().getDecorView();
		// Page 0 shows the basic information as HTML loaded into a WebView, and its table holds
		// the project number.
		WebView info = page(screen, 0).getView().findViewById(R.id.info_webview);
		waitFor(() -> shadowOf(info).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("<td>项目编号</td><td>YL-2016-001</td>"));

		for (int t = 1; t <= 2; t++) { // plan and data: groups that open to their items
			Fragment f = page(screen, t);
			ExpandableListView groups = ((PullToRefreshBase<ExpandableListView>) f.getView().findViewById(R.id.expand_listview)).getRefreshableView();
			waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 3);
			// The header row takes a flat position, so the group's flat position is looked up
			// instead of using the index 0. Clicking it expands group 0.
			groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
			frame();
			assertTrue(texts(groups).startsWith(t == 1 ? "前期阶段|项目建议书批复|" : "前期资料|施工组织设计（1）|"));
			groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
			// The plan node's intent is taken here with getNextStartedActivity. That keeps it from
			// being the one next(cat) starts after the loop, which is the data document opened
			// when t is 2.
			if (t == 1) { // a plan node opens in its editor (J19)
				assertEquals("项目建议书批复", shadowOf(cat).getNextStartedActivity().getStringExtra("title"));
			}
		}
		Activity doc = next(cat);
		assertEquals(DataDetailActivity.class, doc.getClass());
		assertTrue(html(doc).contains("施工组织设计的相关说明"));

		// These are the expected first-row identifiers for tabs 3 to 8, indexed by t − 3. For
		// example, t = 5 expects 2015年9月.
		String[] first = {"ZB-001-01", "HT-001-01", "2015年9月", "BG-001-01", "建安工程费", "ZL-001-01"};
		for (int t = 3; t <= 8; t++) { // a row opens its HTML
			ListView lv = list(page(screen, t));
			waitFor(() -> rows(lv) > 0);
			lv.performItemClick(null, 1, 0);
			// Peeking leaves the intent queued, so next(cat) can still start the detail screen
			// afterwards.
			Intent i = shadowOf(cat).peekNextStartedActivity();
			assertEquals(CategoryDetailActivity.class.getName(), i.getComponent().getClassName());
			assertTrue(t + ": " + i.getStringExtra("data"), i.getStringExtra("data").contains(first[t - 3]));
			WebView detail = next(cat).findViewById(R.id.webview);
			assertTrue(shadowOf(detail).getLastLoadDataWithBaseURL().data.contains(first[t - 3]));
		}
	}

	@Test
	public void aContractWithoutATimeShowsNoneInARecycledRow() throws Exception {
		// Tab 4 shows project 1's contracts. The second contract's time is blanked on the server
		// before the tab loads.
		JsonObject second = item("projects", "1").getAsJsonArray("contract").get(1).getAsJsonObject();
		second.addProperty("time", "");
		try {
			ListView lv = list(page(project1().getWindow().getDecorView(), 4));
			waitFor(() -> rows(lv) > 1);
			// Unwrapping the header adapter makes positions 0 and 1 the first two contracts.
			ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
			View row = a.getView(0, null, lv);
			// Passing the first row as the convert view makes position 1 rebind it, so the time
			// field must be cleared rather than keep the first contract's time.
			a.getView(1, row, lv);
			assertEquals("", ((TextView) row.findViewById(R.id.item_time_tv)).getText().toString());
		} finally {
			second.addProperty("time", "2015-2-8");
		}
	}
}
