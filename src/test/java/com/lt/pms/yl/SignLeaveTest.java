/*
 * Robolectric tests of the countersign, seal and leave approval flows and of searching within a
 * module. The screens are reached from the home grid or started directly, and results are checked
 * both on screen and in the server's stored items through item. setUp calls freshServer and logs
 * in before each test, because the tests change steps, pending people and opinions. The helpers
 * chain together: click waits for a row and taps it, tab reaches a handle tab's SignListFragment,
 * rows joins row texts without headers, act opens a detail's opinion dialog and approve continues
 * it through the remind dialog, while countBroadcast checks for the count-update broadcast.
 */
package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lt.pms.yl.activity.MainActivity;
import com.lt.pms.yl.activity.SignDetailActivity;
import com.lt.pms.yl.activity.SignPersonModifyDialog;
import com.lt.pms.yl.activity.SignStepBackDialog;
import com.lt.pms.yl.activity.SignStepRemindDialog;
import com.lt.pms.yl.model.Sign;
import com.lt.pms.yl.module.common.HandleTypeTabFragment;
import com.lt.pms.yl.module.common.TypeSearchActivity;
import com.lt.pms.yl.module.common.YyspActivity;
import com.lt.pms.yl.module.leave.LeaveDetailActivity;
import com.lt.pms.yl.module.requisitionseal.RequisitionSealActivity;
import com.lt.pms.yl.module.sign.SignListFragment;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J28-J30, J33: countersign, seal and leave approval, module search. */
@RunWith(RobolectricTestRunner.class)
public class SignLeaveTest {

	@After
	public void stopRequests() {
		cancelRequests();
	}

	@Before
	public void setUp() throws Exception {
		freshServer();
		loggedIn("zhangwei", "123456");
	}

	private static void click(final AdapterView<?> list, final int position) throws Exception {
		waitForRow(list, position);
		// populateItems creates the row views, so getChildAt(position) returns the tapped row and
		// not null.
		shadowOf(list).populateItems();
		// The row view and item id are passed along as a real tap would provide them.
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
	}

	/** A module of the home screen, opened from the grid of a new main screen. */
	private static Activity home(int button) throws Exception {
		// The grid positions used in these tests are 0 for countersign, 4 for leave and 5 for
		// seal.
		MainActivity main = start(MainActivity.class, null);
		click((GridView) main.findViewById(R.id.home_grid), button);
		return next(main);
	}

	/** The list of a handle tab (0 待办, 1 已办) of a TabFrameActivity. */
	private static SignListFragment tab(FragmentActivity tabs, final int i) throws Exception {
		// Assumes the first fragment in the activity's manager is the HandleTypeTabFragment that
		// holds the 待办 and 已办 lists.
		final HandleTypeTabFragment f = (HandleTypeTabFragment) tabs.getSupportFragmentManager().getFragments().get(0);
		// Waits both for the tab fragment to exist and for its contentLV to be set, since either
		// may still be missing when the screen first appears.
		waitFor(() -> f.mFragments.size() > i && ((SignListFragment) f.mFragments.get(i)).contentLV != null);
		return (SignListFragment) f.mFragments.get(i);
	}

	/** The texts of a list's rows (headers left out), once its requests are done. */
	private static String rows(ListView lv) throws Exception {
		settle();
		shadowOf(lv).populateItems();
		StringBuilder sb = new StringBuilder();
		// Starting at the header count leaves out the header rows, and only rows that have been
		// laid out as children are read.
		for (int i = lv.getHeaderViewsCount(); i < lv.getChildCount(); i++) {
			sb.append(texts(lv.getChildAt(i)));
		}
		return sb.toString();
	}

	private static String rows(SignListFragment list) throws Exception {
		return rows(list.contentLV.getRefreshableView());
	}

	/** A detail screen as the lists open it, once its content has arrived. */
	private static SignDetailActivity detail(String id) throws Exception {
		Sign sign = new Sign();
		sign.setId(id);
		sign.setContract("标题");
		// The Sign carries only an id and a title, passed under data the way the lists pass it.
		Intent i = new Intent(app(), SignDetailActivity.class).putExtra("data", sign);
		return waitContent(start(SignDetailActivity.class, i));
	}

	private static <T extends Activity> T waitContent(final T a) throws Exception {
		// html is called only to wait for the content; its return value is dropped.
		html(a);
		return a;
	}

	/** Opens the opinion dialog of a detail, types the opinion and taps one of its buttons. */
	private static void act(Activity detail, String opinion, int button) {
		detail.findViewById(R.id.click_tv).performClick();
		// The latest dialog is the opinion dialog that the click just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.opinion_et)).setText(opinion);
		d.findViewById(button).performClick();
	}

	private static <T extends Dialog> T dialog(final Class<T> cls) throws Exception {
		waitFor(() -> cls.isInstance(ShadowDialog.getLatestDialog()));
		return cls.cast(ShadowDialog.getLatestDialog());
	}

	/** Approves with the opinion 同意: on to the first following step, reminding nobody. */
	private static void approve(Activity detail) throws Exception {
		act(detail, "同意", R.id.saveandpost_tv);
		// Saving and posting leads to the remind dialog. The ok presses below leave every person
		// unchecked and the text empty, which is the case of reminding nobody.
		SignStepRemindDialog r = dialog(SignStepRemindDialog.class);
		r.findViewById(R.id.dialog_ok_button).performClick();
		r.findViewById(R.id.dialog_ok_button).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	private static boolean countBroadcast() {
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			// Every broadcast sent so far is searched, so a matching one sent earlier in the same
			// test also counts.
			if ("com.lt.pms.yulin.fragment.update_count_receiver".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void approveACountersignItemFromHome() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		final GridView grid = (GridView) main.findViewById(R.id.home_grid);
		final TextView badge = (TextView) grid.getChildAt(0).findViewById(R.id.home_item_count);
		// The first grid cell's badge starts at 3 pending countersigns.
		waitFor(() -> "3".equals(badge.getText().toString()));
		click(grid, 0);
		Activity menus = next(main);
		click((ListView) menus.findViewById(android.R.id.list), 0);
		FragmentActivity tabs = (FragmentActivity) next(menus);
		SignListFragment pending = tab(tabs, 0), handled = tab(tabs, 1);
		assertTrue(rows(pending).contains("榆林大道改造工程施工合同会签"));
		assertFalse(rows(handled).contains("榆林大道改造工程施工合同会签"));
		// Position 0 is the pull header, so position 1 is the first pending row.
		click(pending.contentLV.getRefreshableView(), 1);
		Activity attach = next(tabs);
		attach.findViewById(R.id.next_btn).performClick();
		approve(waitContent(next(attach)));

		// After approval, the server moves item 1001 on to step 3.
		assertEquals("3", item("signs", "1001").get("step").getAsString());
		assertTrue(countBroadcast());
		// The count broadcast brings the home badge down from 3 to 2.
		waitFor(() -> "2".equals(badge.getText().toString()));
		attach.finish();
		back(tabs, attach);
		// The 已办 list was loaded before the approval, so it is refreshed by hand before being read
		// again.
		handled.onPullDownToRefresh(null);
		assertFalse(rows(pending).contains("榆林大道改造工程施工合同会签"));
		assertTrue(rows(handled).contains("榆林大道改造工程施工合同会签"));
	}

	@Test
	public void sendAnItemBackToAnEarlierStep() throws Exception {
		SignDetailActivity detail = detail("1003");
		act(detail, "管径依据不足", R.id.stepback_tv);
		SignStepBackDialog back = dialog(SignStepBackDialog.class);
		// The step-back dialog opens with 经办人提交 selected.
		assertEquals("经办人提交", ((TextView) back.findViewById(R.id.spinner_btn)).getText().toString());
		back.findViewById(R.id.dialog_ok_button).performClick();
		waitFor(() -> detail.isFinishing());
		JsonObject it = item("signs", "1003");
		// Sending the item back resets it to step 1, pending with person 103, and stores the
		// opinion.
		assertEquals("1", it.get("step").getAsString());
		assertEquals("[\"103\"]", it.get("pending").toString());
		assertTrue(it.get("opinions").toString().contains("管径依据不足"));
		assertTrue(countBroadcast());
	}

	@Test
	public void changeThePeopleOfTheCurrentStep() throws Exception {
		SignDetailActivity detail = detail("1003");
		act(detail, "改由张伟、刘洋办理", R.id.personmodify_tv);
		SignPersonModifyDialog d = dialog(SignPersonModifyDialog.class);
		ViewGroup people = (ViewGroup) d.findViewById(R.id.person_layout);
		assertEquals("张伟|李娜|", texts(people));
		// Tapping the second person, 李娜, removes her from the list.
		people.getChildAt(1).performClick();
		d.findViewById(R.id.add_iv).performClick();
		Activity departs = next(detail);
		click(pullList(departs), 1);
		Activity staff = next(departs);
		// In the staff list, position 2 is the person the list below shows as 刘洋.
		click((ListView) staff.findViewById(R.id.listview), 2);
		staff.findViewById(R.id.confirm_btn).performClick();
		back(departs, staff);
		departs.findViewById(R.id.confirm_btn).performClick();
		back(detail, departs);
		assertEquals("张伟|刘洋|", texts(people));
		d.findViewById(R.id.dialog_ok_button).performClick();
		waitFor(() -> countBroadcast());
		// The stored pending ids become 101 and 103. The detail stays open, because changing
		// people does not end the step.
		assertEquals("[\"101\",\"103\"]", item("signs", "1003").get("pending").toString());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void theRemindDialogRefusesHalfFilledReminders() throws Exception {
		SignDetailActivity detail = detail("1001");
		act(detail, "同意", R.id.saveandpost_tv);
		SignStepRemindDialog r = dialog(SignStepRemindDialog.class);
		View ok = r.findViewById(R.id.dialog_ok_button);
		// A first press with nothing filled in comes before the checks below.
		ok.performClick();
		CheckBox first = (CheckBox) ((ViewGroup) r.findViewById(R.id.remind_main_layout)).findViewById(R.id.item_cb);
		first.setChecked(true);
		ok.performClick();
		assertEquals("请填写提醒内容", ShadowToast.getTextOfLatestToast());
		first.setChecked(false);
		((EditText) r.findViewById(R.id.remind_et)).setText("请尽快审核");
		ok.performClick();
		assertEquals("请勾选要提醒的人", ShadowToast.getTextOfLatestToast());
		settle();
		// While either half of a reminder is missing, the item stays at step 2 and the dialog
		// stays open.
		assertEquals("2", item("signs", "1001").get("step").getAsString());
		assertTrue(r.isShowing());

		first.setChecked(true);
		ok.performClick();
		waitFor(() -> detail.isFinishing());
		// Once a person is checked and the text is filled, posting goes through and the reminder
		// text is stored on the item.
		assertTrue(item("signs", "1001").get("reminds").toString().contains("请尽快审核"));
	}

	@Test
	public void approveASealRequestFromHome() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		click((GridView) main.findViewById(R.id.home_grid), 5);
		// the screen turns before a type is picked
		FragmentActivity seals = Robolectric.buildActivity(YyspActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get();
		// After recreate, exactly one fragment is present, so the turn does not leave a duplicate
		// type list.
		assertEquals(1, seals.getSupportFragmentManager().getFragments().size());
		click((ListView) seals.findViewById(android.R.id.list), 0);
		FragmentActivity tabs = (FragmentActivity) next(seals);
		SignListFragment pending = tab(tabs, 0);
		assertEquals("榆林大道改造工程|榆林大道改造工程施工合同用印申请|合同用印|李娜|2025-03-06|", rows(pending));
		click(pending.contentLV.getRefreshableView(), 1);
		Activity attach = next(tabs);
		attach.findViewById(R.id.next_btn).performClick();
		approve(waitContent(next(attach)));
		JsonObject it = item("seals", "1101");
		assertEquals("3", it.get("step").getAsString());
		// Approving seal 1101 moves it to step 3, pending with person 201.
		assertEquals("[\"201\"]", it.get("pending").toString());
	}

	@Test
	public void approveALeaveRequestFromHome() throws Exception {
		FragmentActivity tabs = (FragmentActivity) home(4);
		SignListFragment pending = tab(tabs, 0);
		assertTrue(rows(pending).contains("李娜的请假申请（事假2天）"));
		click(pending.contentLV.getRefreshableView(), 1);
		approve(waitContent(next(tabs)));
		assertEquals("3", item("leaves", "1201").get("step").getAsString());
		// with the network down a pull-down ends and says so
		app().setCurrentAddress("http://127.0.0.1:1/");
		// setRefreshing starts a pull-down against an address where nothing answers.
		pending.contentLV.setRefreshing();
		waitFor(() -> !pending.contentLV.isRefreshing());
		assertEquals(app().getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSealRowTappedWhileAPullDownWaitsForItsAnswerIsIgnored() throws Exception {
		RequisitionSealActivity seals = start(RequisitionSealActivity.class, null);
		ListView lv = pullList(seals);
		// waitForRow is called for position 3, and its return is taken to mean the first rows have
		// been loaded.
		waitForRow(lv, 3);
		shadowOf(lv).populateItems();
		((PullToRefreshListView) seals.findViewById(R.id.base_pull_list)).setRefreshing();
		View row = lv.getChildAt(2);
		// The touch lands at the vertical middle of the third child row, 10 pixels from the left
		// edge.
		int y = row.getTop() + row.getHeight() / 2;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		waitForRow(lv, 3);
		// No screen is started and the rows are unchanged, so a tap made during a pull-down is
		// dropped.
		assertNull(shadowOf(seals).getNextStartedActivity());
		assertTrue(rows(lv).startsWith("榆林大道改造工程施工合同用印申请|"));
	}

	@Test
	public void theLeaveDetailScreenApprovesWithLeaveHandle() throws Exception {
		Intent i = new Intent(app(), LeaveDetailActivity.class).putExtra("leaveId", "1202").putExtra("leaveTitle", "请假");
		LeaveDetailActivity leave = waitContent(start(LeaveDetailActivity.class, i));
		assertTrue(html(leave).contains("年休假"));
		leave.findViewById(R.id.click_tv).performClick();
		// On this screen, save and post finishes without going through the remind dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.saveandpost_tv).performClick();
		waitFor(() -> leave.isFinishing());
		assertEquals("3", item("leaves", "1202").get("step").getAsString());
	}

	@Test
	public void searchACountersignByAWordOfItsTitle() throws Exception {
		Activity menus = home(0);
		menus.findViewById(R.id.base_search_btn).performClick();
		Activity search = next(menus);
		((EditText) search.findViewById(R.id.search_et)).setText("排水");
		search.findViewById(R.id.confirm_btn).performClick();
		// Searching the countersign module for 排水 lists these two items in this order.
		assertEquals("东环路排水工程设计变更会签|管材采购预付款审批|", rows(pullList(search)));
		click(pullList(search), 1);
		Activity detail = waitContent(next(search));
		assertTrue(detail instanceof SignDetailActivity);
	}

	@Test
	public void aSearchFromTheKeywordHistoryRunsAgain() throws Exception {
		Activity seals = home(5);
		click((ListView) seals.findViewById(android.R.id.list), 0);
		FragmentActivity tabs = (FragmentActivity) next(seals);
		tab(tabs, 0);
		tabs.findViewById(R.id.base_search_iv).performClick();
		Intent searchIntent = shadowOf(tabs).getNextStartedActivity();
		ActivityController<TypeSearchActivity> first = Robolectric.buildActivity(TypeSearchActivity.class, searchIntent).setup();
		((EditText) first.get().findViewById(R.id.search_et)).setText("合同");
		first.get().findViewById(R.id.confirm_btn).performClick();
		assertEquals("榆林大道改造工程施工合同用印申请|产业园区道路工程监理合同用印申请|", rows(pullList(first.get())));
		// The first search screen is destroyed before the data change, so only the second one sees
		// the extra rows.
		first.pause().stop().destroy();

		// nine more seal requests for contracts: the hits take two pages
		JsonArray list = server().data().list("seals");
		for (int n = 0; n < 9; n++) {
			JsonObject copy = list.get(0).getAsJsonObject().deepCopy();
			// The copies get the ids 1190 to 1198, making 2 + 9 = 11 hits for 合同.
			copy.addProperty("id", "119" + n);
			list.add(copy);
		}
		TypeSearchActivity again = Robolectric.buildActivity(TypeSearchActivity.class, searchIntent).setup().get();
		ListView history = (ListView) again.findViewById(R.id.record_listview);
		// Tapping the history row fills in the keyword 合同 and runs the search again.
		click(history, 1);
		assertEquals("合同", ((EditText) again.findViewById(R.id.search_et)).getText().toString());
		assertTrue(rows(pullList(again)).startsWith("榆林大道改造工程施工合同用印申请|产业园区道路工程监理合同用印申请|"));
		// The first page holds 10 hits, and pulling up loads the eleventh.
		again.onPullUpToRefresh(null);
		// Each hit contributes one text. split drops the trailing empty piece after the last bar,
		// so 11 rows give 11 parts.
		assertEquals(11, rows(pullList(again)).split("\\|").length);
	}

}
