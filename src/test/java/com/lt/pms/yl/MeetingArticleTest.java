/*
 * Robolectric tests that drive the meeting and document screens from the Home grid, then check
 * both the views and the records the test server holds. Each test starts on a fresh server as
 * zhangwei, and requests still running are cancelled after it. The helpers chain screens: home
 * taps a grid button and stores the opened type menu in menu, which types, document and searchHit
 * then read, so home must run first. Lists fill asynchronously, so every check on rows or on
 * server records polls through waitFor rather than reading once.
 */
package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lt.pms.yl.activity.AddOpinionActivity;
import com.lt.pms.yl.activity.MainActivity;
import com.lt.pms.yl.activity.NoticeDetailActivity;
import com.lt.pms.yl.model.Article;
import com.lt.pms.yl.module.article.ArticleActivity;
import com.lt.pms.yl.module.article.ArticleAttachActivity;
import com.lt.pms.yl.module.article.ArticleDetailActivity;
import com.lt.pms.yl.module.common.HandleTypeTabFragment;
import com.lt.pms.yl.module.common.ListFragmentActivity;
import com.lt.pms.yl.module.common.TabFrameActivity;
import com.lt.pms.yl.module.common.TabsFragment;
import com.lt.pms.yl.module.meeting.MeetingArticleFragment;
import com.lt.pms.yl.module.meeting.MeetingDetailActivity;
import com.lt.pms.yl.module.meeting.MeetingListFragment;
import com.lt.pms.yl.module.meeting.MeetingNoticeFragment;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** J31 meetings, J32 received and sent documents (zhangwei, userid 101). */
@RunWith(RobolectricTestRunner.class)
public class MeetingArticleTest {
	/**
	 * Grid positions of the Home buttons; home passes each value as both the position and the id
	 * of the click.
	 */
	private static final int MEETINGS = 1, RECEIVED = 2, SENT = 3;
	/**
	 * Type menu opened by the latest home call; it stays null until home runs, and types()
	 * dereferences it.
	 */
	private Activity menu;

	@After
	public void stopRequests() {
		// Runs after each test, pass or fail, so requests a test left open are cancelled before
		// the next one starts.
		cancelRequests();
	}

	@Before
	public void setUp() throws Exception {
		// The server is reset before the login, and every test in this class runs as zhangwei.
		freshServer();
		loggedIn("zhangwei", "123456");
	}

	/** Taps a Home button and returns its type menu once the types are shown. */
	private Activity home(int button) throws Exception {
		MainActivity main = start(MainActivity.class, null);
		((GridView) main.findViewById(R.id.home_grid)).performItemClick(null, button, button);
		menu = next(main);
		// The type menu loads its types asynchronously, so returning before at least one row
		// exists would make types() clicks miss.
		waitFor(() -> types().getCount() > 0);
		return menu;
	}

	private ListView types() {
		return (ListView) menu.findViewById(android.R.id.list);
	}

	private static void click(AdapterView<?> list, int position) {
		// populateItems lays the adapter's rows out as children; the clicked view is then built
		// fresh from the adapter for that position.
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The inner list of tab i of a TabsFragment screen. */
	private static ListView tab(Activity a, int i) throws Exception {
		// The screen's first support fragment is taken to be the TabsFragment that holds the tabs.
		TabsFragment tabs = (TabsFragment) ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0);
		// Tab fragments are created lazily, so this waits until tab i exists and has inflated its
		// view.
		waitFor(() -> tabs.mFragments.size() > i && tabs.mFragments.get(i).getView() != null);
		return ((PullToRefreshListView) tabs.mFragments.get(i).getView().findViewById(R.id.base_pull_list)).getRefreshableView();
	}

	private static ListView rows(Activity a, int i, String title) throws Exception {
		ListView lv = tab(a, i);
		// Waits until the title appears, which also means the tab's first page has arrived.
		waitFor(() -> shows(lv, title));
		return lv;
	}

	private static boolean shows(ListView lv, String text) {
		// Rows delivered since the last layout only become readable children after populateItems.
		shadowOf(lv).populateItems();
		return texts(lv).contains(text);
	}

	/** The page a detail screen loaded, once loaded. */
	/** Home button -> first category -> 待办 -> the row -> (attachment screen's 下一步 ->) the document. */
	private Activity document(int button, String title) throws Exception {
		home(button);
		click(types(), 0);
		Activity tabs = next(menu);
		// Position 1 is the first document row; position 0 belongs to the pull list's header.
		click(rows(tabs, 0, title), 1);
		Activity a = next(tabs);
		// A document with an attachment opens the attachment screen first, and its next button
		// leads on to the detail screen.
		if (a instanceof ArticleAttachActivity) {
			a.findViewById(R.id.next_btn).performClick();
			a = next(a);
		}
		assertEquals(ArticleDetailActivity.class, a.getClass());
		// html is called only for its wait, so the returned screen already has its page loaded.
		html(a);
		return a;
	}

	private static boolean has(JsonObject o, String key, String v) {
		// False when the key is absent, so a record without the array counts as not containing v.
		return o.has(key) && o.getAsJsonArray(key).contains(new JsonPrimitive(v));
	}

	@Test
	public void aMeetingNoticeIsReadFromItsTab() throws Exception {
		home(MEETINGS);
		shadowOf(types()).populateItems();
		// texts joins each row's texts with a bar, giving name and count pairs: four meeting types
		// here.
		assertEquals("会议议题|1|会议通知|2|会议纪要|1|会议文件|1|", texts(types()));
		// Row 1 is 会议通知, whose count of 2 matches its two notices.
		click(types(), 1);
		Activity tabs = next(menu);
		click(rows(tabs, 0, "关于召开第一季度工程例会的通知"), 1);
		Activity notice = next(tabs);
		assertEquals(NoticeDetailActivity.class, notice.getClass());
		assertTrue(html(notice).contains("会议地点：三楼会议室"));
		// Opening the notice removes user 101 from meeting 1303's unread array; that update lands
		// later, hence the poll.
		waitFor(() -> !has(item("meetings", "1303"), "unread", "101"));
	}

	@Test
	public void aMeetingTypesIdPicksItsScreen() throws Exception {
		home(MEETINGS);
		// ids 1, 4, 2, 3 in this order: a tap on id 1 changes the menu's flag
		int[] rowOf = {0, 3, 1, 2};
		Class<?>[] screens = {TabFrameActivity.class, TabFrameActivity.class, TabFrameActivity.class, ListFragmentActivity.class};
		// Ids 2 and 3 both expect MEETING_FLAG, while ids 1 and 4 expect their own distinct flag
		// values.
		int[] flags = {10001, 10002, TabFrameActivity.MEETING_FLAG, TabFrameActivity.MEETING_FLAG};
		Class<?>[] fragments = {HandleTypeTabFragment.class, MeetingArticleFragment.class, MeetingNoticeFragment.class, MeetingListFragment.class};
		for (int i = 0; i < 4; i++) {
			click(types(), rowOf[i]);
			// peek leaves the intent queued, so next(menu) can still start the screen after its
			// target and flag are checked.
			Intent it = shadowOf(menu).peekNextStartedActivity();
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			assertEquals(flags[i], it.getIntExtra("fragmentFlag", 0));
			FragmentActivity a = (FragmentActivity) next(menu);
			assertEquals(fragments[i], a.getSupportFragmentManager().getFragments().get(0).getClass());
			// Step 1 is menu row 3, the 会议文件 screen.
			if (i == 1) {
				// 会议文件: a document with an attachment opens the attachment screen
				click(rows(a, 0, "例会汇报材料"), 1);
				// getNext consumes the intent, so the attachment screen is never started; only its
				// class and Article extra are checked.
				Intent doc = shadowOf(a).getNextStartedActivity();
				assertEquals(ArticleAttachActivity.class.getName(), doc.getComponent().getClassName());
				assertEquals("1308", ((Article) doc.getSerializableExtra("data")).getId());
			}
		}
	}

	/** Home button -> the type menu's search -> the word -> taps the hit and returns the screen it opens. */
	private Activity searchHit(int button, String word, String hit) throws Exception {
		home(button).findViewById(R.id.base_search_btn).performClick();
		Activity search = next(menu);
		((EditText) search.findViewById(R.id.search_et)).setText(word);
		search.findViewById(R.id.confirm_btn).performClick();
		// The search screen shows its hits in a pull list, so position 1 below is the first hit.
		ListView hits = pullList(search);
		waitFor(() -> shows(hits, hit));
		click(hits, 1);
		return next(search);
	}

	@Test
	public void aSearchHitOpensTheMeetingDetail() throws Exception {
		Activity detail = searchHit(MEETINGS, "安全生产专题", "安全生产专题会议通知");
		assertEquals(MeetingDetailActivity.class, detail.getClass());
		assertTrue(html(detail).contains("会议地点：一楼报告厅"));
	}

	@Test
	public void aSentDocumentSearchHitOpensTheDocument() throws Exception {
		Activity doc = searchHit(SENT, "一季度工程进度", "关于上报一季度工程进度的函");
		assertEquals(ArticleDetailActivity.class, doc.getClass());
		// The document screen received the Article of the sent document 1406 as its data extra.
		assertEquals("1406", ((Article) doc.getIntent().getSerializableExtra("data")).getId());
		html(doc);
	}

	@Test
	public void aReceivedDocumentGetsAnOpinionAndGoesToThePickedHandler() throws Exception {
		Activity doc = document(RECEIVED, "关于开展2025年建筑施工安全大检查的通知");
		// click_tv opens the opinion form for this document.
		doc.findViewById(R.id.click_tv).performClick();
		Activity opinion = next(doc);
		assertEquals(AddOpinionActivity.class, opinion.getClass());
		// 办理人员 -> 办公室 -> 王强
		opinion.findViewById(R.id.add_management_person_iv).performClick();
		// Robolectric does not return activity results by itself, so each start intent is kept to
		// hand the result back later with receiveResult.
		Intent toDepart = shadowOf(opinion).peekNextStartedActivity();
		Activity depart = next(opinion);
		ListView departs = pullList(depart);
		waitFor(() -> shows(departs, "办公室"));
		// Position 2, past the header, is 办公室 in the department list.
		click(departs, 2);
		Intent toStaff = shadowOf(depart).peekNextStartedActivity();
		Activity staff = next(depart);
		ListView people = (ListView) staff.findViewById(R.id.listview);
		waitFor(() -> people.getAdapter() != null && shows(people, "王强"));
		click(people, 0);
		staff.findViewById(R.id.confirm_btn).performClick();
		// Results go back innermost first: the staff pick reaches the department screen, whose
		// confirm then produces the result the opinion form receives.
		shadowOf(depart).receiveResult(toStaff, 100, shadowOf(staff).getResultIntent());
		depart.findViewById(R.id.confirm_btn).performClick();
		shadowOf(opinion).receiveResult(toDepart, 100, shadowOf(depart).getResultIntent());
		assertTrue(texts(opinion.findViewById(R.id.selected_management_person_layout)).contains("王强"));
		// Backing out of the picker keeps the chosen handler.
		opinion.findViewById(R.id.add_management_person_iv).performClick();
		Activity again = next(opinion);
		again.findViewById(R.id.base_back_btn).performClick();
		// Backing out returns no pick, and the earlier 王强 must survive that.
		back(opinion, again);
		assertTrue(texts(opinion.findViewById(R.id.selected_management_person_layout)).contains("王强"));

		opinion.findViewById(R.id.click_save_tv).performClick();
		// The form finishes only after its save succeeds, so waiting for that also waits for the
		// request.
		waitFor(opinion::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(opinion).getResultIntent().getBooleanExtra("issuccess", false));
		JsonObject a = item("articles", "1401");
		// The picked handler 201 becomes both pending and unread on document 1401.
		assertTrue(has(a, "pending", "201") && has(a, "unread", "201"));
		// No opinion was typed, so 同意 is the text the form supplies by itself.
		assertTrue(a.get("opinions").toString().contains("{\"user\":\"101\",\"content\":\"同意\""));
	}

	@Test
	public void afterPostArticleTheSentDocumentLeavesThePendingList() throws Exception {
		String title = "关于上报一季度工程进度的函";
		Activity doc = document(SENT, title);
		doc.findViewById(R.id.click_tv).performClick();
		Activity opinion = next(doc);
		opinion.findViewById(R.id.click_save_tv).performClick();
		waitFor(opinion::isFinishing);
		// Posting takes user 101 out of document 1406's pending list.
		assertFalse(has(item("articles", "1406"), "pending", "101"));

		// menu is still the type menu that document opened, so its first category reopens the
		// tabs.
		click(types(), 0);
		Activity tabs = next(menu);
		// Tab 1 showing the title proves the screen has loaded; settle then lets tab 0 finish
		// before it is checked.
		rows(tabs, 1, title);
		settle();
		assertFalse(shows(tab(tabs, 0), title));
	}

	@Test
	public void aPagedDocumentListShowsEachDocumentOnceWhenShownAgain() throws Exception {
		// ten more documents of 上级来文 (category 11): two pages
		JsonArray docs = server().data().list("articles");
		for (int n = 0; n < 10; n++) {
			JsonObject copy = docs.get(1).getAsJsonObject().deepCopy();
			copy.addProperty("id", "149" + n);
			copy.addProperty("title", "工程质量通报第" + n + "期");
			docs.add(copy);
		}
		Intent i = new Intent(app(), ArticleActivity.class).putExtra("typeId", "11").putExtra("typeTitle", "上级来文");
		// setup takes the screen through create, start and resume, so the first page request is
		// sent.
		ActivityController<ArticleActivity> c = Robolectric.buildActivity(ArticleActivity.class, i).setup();
		ListView lv = pullList(c.get());
		waitForRow(lv, 10);
		// Selecting row 10, the end of the first page, asks for the next page; the 50 ms idle runs
		// the delayed work that sends it.
		lv.setSelection(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		waitForRow(lv, 12);
		// a document was opened, and the list shows again
		c.pause().stop().restart().start().resume();
		settle();
		List<String> rows = Arrays.asList(Support.rows(lv).split("\n"));
		// Set and list sizes match only when no row text appears twice.
		assertEquals(rows.size(), new HashSet<>(rows).size());
	}

	@Test
	public void anEmptyRequiredOpinionIsRefusedBeforeAnyRequest() throws Exception {
		Activity doc = document(SENT, "关于上报一季度工程进度的函");
		doc.findViewById(R.id.click_tv).performClick();
		Activity opinion = next(doc);
		((EditText) opinion.findViewById(R.id.opinion_et)).setText(" ");
		opinion.findViewById(R.id.click_save_tv).performClick();
		settle();
		assertEquals("请填写意见", ShadowToast.getTextOfLatestToast());
		assertFalse(opinion.isFinishing());
		JsonObject a = item("articles", "1406");
		// Document 1406 is still pending for 101 with no opinions, showing that no request reached
		// the server.
		assertTrue(has(a, "pending", "101") && a.getAsJsonArray("opinions").size() == 0);
	}
}
