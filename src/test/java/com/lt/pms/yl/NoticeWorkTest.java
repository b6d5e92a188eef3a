/*
 * Robolectric tests drive the notice, task, work-log and contacts screens against a test server,
 * checking both what the screens show and what the server stores. Before each test the server is
 * reset, a user is logged in and the app's local database is deleted. After each test, outstanding
 * requests are cancelled. Helpers wait for list rows before tapping them and build each next
 * screen from the intent the previous screen fired. Read state is checked in the server's data
 * through each item's unread array.
 */
package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.Serializable;
import java.lang.reflect.Field;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lt.pms.yl.activity.NoticeDetailActivity;
import com.lt.pms.yl.activity.SearchNoticeActivity;
import com.lt.pms.yl.activity.WorkCommentActivity;
import com.lt.pms.yl.activity.WorkDetailActivity;
import com.lt.pms.yl.activity.worklog.AddLogActivity;
import com.lt.pms.yl.db.DatabaseHelper;
import com.lt.pms.yl.model.Staff;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J34-J38: notices, tasks, colleagues' work logs, my own work log, contacts. */
@RunWith(RobolectricTestRunner.class)
public class NoticeWorkTest {

	/**
	 * Cancelling here stops an asynchronous request from one test from completing while the next
	 * test runs.
	 */
	@After
	public void stopRequests() {
		cancelRequests();
	}

	@Before
	public void setUp() throws Exception {
		freshServer();
		loggedIn("zhangwei", "123456");
		// Because the database is deleted, any cached list a test reads can only come from loads
		// made during that same test.
		DatabaseHelper.delete(app()); // the app's database stays open across tests
	}

	/** Taps row position of a list once it has it. */
	private static void tap(AdapterView<?> list, int position) throws Exception {
		// waitForRow blocks until the adapter has this position. populateItems then lays out the
		// child views so getChildAt(position) is not null. The position is passed as both position
		// and id.
		waitForRow(list, position);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/**
	 * Taps task 1602 (unread) and shows its detail. On a device the extras are parcelled when the detail
	 * starts; Robolectric hands over the list's own Work, which the list marks read right after the
	 * start, so the detail gets the Work as it was at the tap.
	 */
	private static WorkDetailActivity openTask(Activity works, ListView list) throws Exception {
		// More than three rows must be present so that position 2, the task being opened, exists.
		waitFor(() -> list.getCount() > 3);
		// Writing the item into a Parcel and reading it back gives an independent copy taken
		// before the tap. Without it, the detail screen would receive the list's own object, which
		// the tap marks read.
		Parcel p = Parcel.obtain();
		p.writeSerializable((Serializable) list.getAdapter().getItem(2));
		p.setDataPosition(0);
		Serializable asTapped = p.readSerializable();
		p.recycle();
		tap(list, 2);
		// Overwrites the "data" extra with the copy, so the detail screen starts with the task as
		// it was before the tap.
		Intent i = shadowOf(works).getNextStartedActivity().putExtra("data", asTapped);
		return Robolectric.buildActivity(WorkDetailActivity.class, i).setup().get();
	}

	private static boolean unread(String list, String id) throws Exception {
		// An item counts as unread while its unread array holds the JSON string "101". The tests
		// wait for that entry to disappear.
		return server().data().find(list, "id", id).getAsJsonArray("unread").contains(new JsonPrimitive("101"));
	}

	private static int titleColor(ListView list, int position) {
		shadowOf(list).populateItems();
		// The title colour tells read rows from unread ones: 0xFF333333 before opening and
		// 0xFF999999 after, as the tests assert.
		return ((TextView) list.getChildAt(position).findViewById(R.id.item_title_tv)).getCurrentTextColor();
	}

	@Test
	public void readAnUnreadNoticeMarksItReadOnServerAndList() throws Exception {
		Activity notices = home(8);
		ListView list = pullList(notices);
		waitFor(() -> list.getCount() > 3);
		assertEquals(0xFF333333, titleColor(list, 1));
		// The row's colour is asserted right after the tap, before the detail screen is built, so
		// the list marks the row read locally and at once.
		tap(list, 1);
		assertEquals(0xFF999999, titleColor(list, 1));
		NoticeDetailActivity detail = (NoticeDetailActivity) next(notices);
		assertEquals("关于清明节放假安排的通知", ((TextView) detail.findViewById(R.id.base_title_tv)).getText());
		// The server-side update is asynchronous, so the test polls until notice 1501 leaves the
		// unread set.
		waitFor(() -> !unread("notices", "1501"));
	}

	@Test
	public void searchNoticesByTypeAndKeywordKeepsTheHistory() throws Exception {
		Activity notices = home(8);
		notices.findViewById(R.id.base_search_btn).performClick();
		ActivityController<? extends Activity> shown = Robolectric.buildActivity(SearchNoticeActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup();
		Activity search = shown.get();
		TextView type = search.findViewById(R.id.spinner_btn);
		// the type menu, built from the server's types: 通知
		Field f = search.getClass().getDeclaredField("mPopupMenu");
		f.setAccessible(true);
		waitFor(() -> f.get(search) != null);
		assertEquals("全部", type.getText().toString());
		Menu menu = ((PopupMenu) f.get(search)).getMenu();
		// There are four entries. Index 0 is the default all-types choice whose label the spinner
		// shows first, and index 1 selects a single type.
		assertEquals(4, menu.size());
		((MenuBuilder) menu).performItemAction(menu.getItem(1), 0);
		assertEquals("通知", type.getText().toString());
		ListView result = search.findViewById(R.id.result_listview);
		search.findViewById(R.id.confirm_btn).performClick();
		// Both the count and the visibility are awaited because the result list becomes visible
		// only after the search response is handled.
		waitFor(() -> result.getCount() == 2 && result.getVisibility() == View.VISIBLE);
		shadowOf(result).populateItems();
		assertEquals("关于清明节放假安排的通知|关于开展安全生产月活动的通知|", texts(result));
		// a keyword of any type; the found notice opens and is marked read
		((MenuBuilder) menu).performItemAction(menu.getItem(0), 0);
		((EditText) search.findViewById(R.id.search_et)).setText("招标");
		search.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> result.getCount() == 1 && result.getVisibility() == View.VISIBLE);
		tap(result, 0);
		next(search);
		waitFor(() -> !unread("notices", "1502"));
		// the keyword is kept for the next search
		shown.pause().stop();
		ListView history = start(SearchNoticeActivity.class, null).findViewById(R.id.record_listview);
		shadowOf(history).populateItems();
		assertTrue(texts(history), texts(history).contains("招标"));
	}

	@Test
	public void readATaskReplyAndSeeTheReplyListed() throws Exception {
		Activity works = home(9);
		ListView list = pullList(works);
		WorkDetailActivity detail = openTask(works, list);
		// openTask tapped position 2, so that row has already switched to the read colour.
		assertEquals(0xFF999999, titleColor(list, 2));
		waitFor(() -> !unread("works", "1602"));
		detail.findViewById(R.id.click_tv).performClick();
		// The reply box is taken to be the most recent dialog shown after tapping the detail's
		// action.
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.comment_et)).setText("材料已准备好");
		box.findViewById(R.id.send_tv).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send dismisses the dialog, so the toast and the closed box together confirm
		// the reply went through.
		assertFalse(box.isShowing());
		JsonObject reply = server().data().find("works", "id", "1602").getAsJsonArray("replies").get(0).getAsJsonObject();
		assertEquals("材料已准备好", reply.get("content").getAsString());
		detail.findViewById(R.id.lookcomment_btn).performClick();
		WorkCommentActivity comments = (WorkCommentActivity) next(detail);
		ListView replies = pullList(comments);
		waitFor(() -> replies.getCount() == 3);
		shadowOf(replies).populateItems();
		assertTrue(texts(replies).contains("材料已准备好"));
	}

	@Test
	public void anEmptyReplyIsRefusedBeforeAnyRequest() throws Exception {
		Activity works = home(9);
		WorkDetailActivity detail = openTask(works, pullList(works));
		detail.findViewById(R.id.click_tv).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		box.findViewById(R.id.send_tv).performClick();
		// The empty send shows a toast while the same dialog stays open.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertSame(box, ShadowDialog.getLatestDialog());
		assertTrue(box.isShowing());
		// settle lets any pending work run, so the still-empty replies array on the server shows
		// that no request was made.
		settle();
		assertEquals(0, server().data().find("works", "id", "1602").getAsJsonArray("replies").size());
	}

	@Test
	public void readAColleaguesWorkLog() throws Exception {
		Activity logs = home(7);
		ListView staff = logs.findViewById(R.id.listview);
		waitFor(() -> staff.getCount() == 4);
		assertEquals("李娜", ((Staff) staff.getAdapter().getItem(1)).getName());
		tap(staff, 1);
		// Tapping a staff row flips the ViewFlipper to child 1 and retitles the screen. Back
		// returns to child 0 and the original title instead of finishing the activity.
		assertEquals(1, ((ViewFlipper) logs.findViewById(R.id.worklog_viewflipper)).getDisplayedChild());
		assertEquals("李娜的工作日志", ((TextView) logs.findViewById(R.id.base_title_tv)).getText().toString());
		ListView content = pullList(logs);
		waitFor(() -> content.getCount() > 2);
		shadowOf(content).populateItems();
		String shown = texts(content);
		assertTrue(shown, shown.contains("整理竣工资料。") && shown.contains("竣工资料整理"));
		logs.findViewById(R.id.base_back_btn).performClick();
		assertEquals(0, ((ViewFlipper) logs.findViewById(R.id.worklog_viewflipper)).getDisplayedChild());
		assertEquals("工作日志", ((TextView) logs.findViewById(R.id.base_title_tv)).getText().toString());
	}

	@Test
	public void offlineTheStaffListComesFromTheCache() throws Exception {
		ListView staff = home(7).findViewById(R.id.listview);
		waitFor(() -> staff.getCount() == 4);
		// After one successful load, the app is pointed at an address its requests cannot reach. A
		// second screen must still show the same four staff with matching name and id, which only
		// the locally cached copy from the first load can supply.
		app().setCurrentAddress("http://127.0.0.1:1/");
		ListView cached = home(7).findViewById(R.id.listview);
		waitFor(() -> cached.getCount() == 4);
		assertEquals("李娜", ((Staff) cached.getAdapter().getItem(1)).getName());
		assertEquals("102", ((Staff) cached.getAdapter().getItem(1)).getId());
	}

	@Test
	public void writeThisWeeksLogAndSeeIt() throws Exception {
		Activity logs = home(7);
		logs.findViewById(R.id.base_add_btn).performClick();
		AddLogActivity add = (AddLogActivity) next(logs);
		// Save stays disabled until the form has finished loading, so the fields are filled only
		// after it is enabled.
		waitFor(() -> add.findViewById(R.id.save_btn).isEnabled());
		((EditText) add.findViewById(R.id.morning_content_et)).setText("编写周报");
		((EditText) add.findViewById(R.id.afternoon_content_et)).setText("现场巡查");
		((EditText) add.findViewById(R.id.thisweek_content_et)).setText("完成周报");
		((EditText) add.findViewById(R.id.nextweek_content_et)).setText("例会汇报");
		add.findViewById(R.id.save_btn).performClick();
		// The activity finishes only after a successful save, so waiting on isFinishing waits for
		// the server round trip.
		waitFor(add::isFinishing);
		assertEquals("日志保存成功", ShadowToast.getTextOfLatestToast());
		// the log shows among my own
		ListView staff = logs.findViewById(R.id.listview);
		waitFor(() -> staff.getCount() == 4);
		// Position 3 is the logged-in user's own row in this data, where the new log must appear.
		tap(staff, 3);
		ListView content = pullList(logs);
		waitFor(() -> content.getCount() > 2);
		shadowOf(content).populateItems();
		String shown = texts(content);
		assertTrue(shown, shown.contains("完成周报") && shown.contains("例会汇报") && shown.contains("编写周报"));
	}

	@Test
	public void aLogWithNeitherTheWeeksNorTheDaysContentIsRefused() throws Exception {
		// Only the this-week field is filled while both day fields and next week stay empty. Save
		// must be refused with a toast, the screen must stay open, and no server worklog may
		// contain the text.
		AddLogActivity add = start(AddLogActivity.class, null);
		waitFor(() -> add.findViewById(R.id.save_btn).isEnabled());
		((EditText) add.findViewById(R.id.morning_content_et)).setText("");
		((EditText) add.findViewById(R.id.afternoon_content_et)).setText("");
		((EditText) add.findViewById(R.id.thisweek_content_et)).setText("完成周报");
		((EditText) add.findViewById(R.id.nextweek_content_et)).setText("");
		add.findViewById(R.id.save_btn).performClick();
		assertEquals("请填写日志内容", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		settle();
		assertFalse(server().data().list("worklogs").toString().contains("完成周报"));
	}

	@Test
	public void contactsSortByPinyinAndATapDials() throws Exception {
		Activity contacts = home(6);
		// The contacts screen hides the title bar's add button.
		assertEquals(View.GONE, contacts.findViewById(R.id.base_add_btn).getVisibility());
		ListView list = contacts.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 12);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) names.append(((Staff) list.getAdapter().getItem(i)).getName()).append(' ');
		// The expected order follows the pinyin reading of each name, not the order of the
		// characters' code points.
		assertEquals("陈静 黄磊 李娜 刘洋 马超 孙丽 王强 吴刚 杨帆 张伟 赵敏 周杰 ", names.toString());
		tap(list, 2);
		Intent dial = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Tapping a contact fires ACTION_DIAL with a tel: URI, which opens the dialer with the
		// number rather than placing a call.
		assertEquals("tel:13800000102", dial.getDataString());
	}
}
