package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lt.pms.yl.activity.AddMailActivity;
import com.lt.pms.yl.activity.AddMessageActivity;
import com.lt.pms.yl.activity.MailActivity;
import com.lt.pms.yl.activity.MainActivity;
import com.lt.pms.yl.activity.MessageDetailActivity;
import com.lt.pms.yl.ui.MMPullDownView;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J24-J27: chat, new message to picked staff, mail read / opinion / forward, compose mail. */
@RunWith(RobolectricTestRunner.class)
public class MessageMailTest {

	@Before
	public void fresh() throws Exception {
		freshServer();
	}

	private static ListView list(Activity a) {
		View v = a.findViewById(R.id.base_pull_list);
		return v != null ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) a.findViewById(R.id.listview);
	}

	/** The rows' texts, one string per row. */
	private static String rows(ListView lv) {
		shadowOf(lv).populateItems();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			sb.append(texts(lv.getChildAt(i))).append('\n');
		}
		return sb.toString();
	}

	/** Hands the result the child set to the parent that started it. */
	private static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The message tab of the main screen, its conversations loaded. */
	private static MainActivity chats() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.bar_btn_message).performClick();
		waitFor(() -> loaded(list(main)));
		return main;
	}

	private static boolean loaded(ListView lv) {
		return lv != null && lv.getAdapter() != null && lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount();
	}

	/** The texts of the first row that shows the text. */
	private static String row(ListView lv, String text) {
		for (String r : rows(lv).split("\n")) {
			if (r.contains(text)) {
				return r;
			}
		}
		throw new AssertionError(text + " not in " + rows(lv));
	}

	private static Activity openRow(Activity host, String text) throws Exception {
		ListView lv = list(host);
		String r = row(lv, text);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).equals(r)) {
				shadowOf(lv).performItemClick(lv.getFirstVisiblePosition() + i);
				break;
			}
		}
		return next(host);
	}

	/** Picks staff through the department picker started from the form, as a user taps it. */
	private static void pick(Activity form, View add, int depart, int... staff) throws Exception {
		add.performClick();
		Activity departs = next(form);
		waitFor(() -> loaded(list(departs)));
		shadowOf(list(departs)).performItemClick(depart + 1);
		Activity staffs = next(departs);
		waitFor(() -> loaded(list(staffs)));
		for (int s : staff) {
			shadowOf(list(staffs)).performItemClick(s);
		}
		staffs.findViewById(R.id.confirm_btn).performClick();
		back(departs, staffs);
		departs.findViewById(R.id.confirm_btn).performClick();
		back(form, departs);
	}

	private static JsonObject mail(String title) throws Exception {
		return server().data().find("mails", "title", title);
	}

	@Test
	public void chatTabListsConversationsAndPullDownLoadsOlderMessages() throws Exception {
		loggedIn("zhangwei", "123456");
		MainActivity main = chats();
		assertEquals("2|李娜|2025年3月4日|麻烦尽快处理，谢谢！|", row(list(main), "李娜"));
		assertEquals("1|王强|2025年3月5日|周三上午九点例会，请准时参加。|", row(list(main), "王强"));
		Activity chat = openRow(main, "李娜");
		ListView lv = chat.findViewById(R.id.message_listview);
		waitFor(() -> lv.getCount() == 11);
		assertTrue(rows(lv).endsWith("麻烦尽快处理，谢谢！|\n"));
		assertFalse(rows(lv).contains("张总，竣工资料清单"));
		((MMPullDownView) chat.findViewById(R.id.note_pull_down_view)).startTopScroll();
		waitFor(() -> lv.getCount() == 13);
		assertTrue(rows(lv).contains("张总，竣工资料清单已发您邮箱，请查收。|"));
	}

	@Test
	public void aSentMessageRaisesTheReceiversUnreadCountAndReadingClearsIt() throws Exception {
		loggedIn("zhangwei", "123456");
		Activity chat = openRow(chats(), "李娜");
		ListView lv = chat.findViewById(R.id.message_listview);
		waitFor(() -> lv.getCount() == 11);
		((EditText) chat.findViewById(R.id.opinion_et)).setText("下午三点碰一下");
		chat.findViewById(R.id.send_btn).performClick();
		assertTrue(rows(lv).contains("下午三点碰一下"));
		waitFor(() -> server().data().find("messages", "msg", "下午三点碰一下") != null);

		loggedIn("lina", "abc123");
		MainActivity main = chats();
		String r = row(list(main), "张伟");
		assertTrue(r, r.startsWith("1|张伟|") && r.endsWith("|下午三点碰一下|"));
		Activity read = openRow(main, "张伟");
		ListView lv2 = read.findViewById(R.id.message_listview);
		waitFor(() -> rows(lv2).endsWith("下午三点碰一下|\n"));
		waitFor(() -> server().data().find("messages", "msg", "下午三点碰一下").getAsJsonArray("unread").size() == 0);
		assertTrue(row(list(chats()), "下午三点碰一下").startsWith("张伟|"));
	}

	@Test
	public void newMessageGoesToStaffPickedInTheDepartmentPicker() throws Exception {
		loggedIn("zhangwei", "123456");
		MainActivity main = chats();
		main.findViewById(R.id.base_add_btn).performClick();
		AddMessageActivity form = (AddMessageActivity) next(main);
		pick(form, form.findViewById(R.id.add_iv), 0, 3);
		assertEquals("陈静|", texts(form.findViewById(R.id.selected_layout)));
		((EditText) form.findViewById(R.id.title_et)).setText("周报");
		((EditText) form.findViewById(R.id.content_et)).setText("请周五前交周报");
		form.findViewById(R.id.send_btn).performClick();
		waitFor(form::isFinishing);
		JsonObject m = server().data().find("messages", "msg", "周报\n请周五前交周报");
		assertEquals("101", m.get("from").getAsString());
		assertEquals("104", m.get("to").getAsString());
	}

	@Test
	public void anEmptyTitleOrContentIsRefusedBeforeAnyRequest() throws Exception {
		loggedIn("zhangwei", "123456");
		int messages = server().data().list("messages").size(), mails = server().data().list("mails").size();
		AddMessageActivity msg = start(AddMessageActivity.class, null);
		pick(msg, msg.findViewById(R.id.add_iv), 0, 1);
		((EditText) msg.findViewById(R.id.content_et)).setText("内容");
		msg.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入消息标题", ShadowToast.getTextOfLatestToast());
		((EditText) msg.findViewById(R.id.title_et)).setText("标题");
		((EditText) msg.findViewById(R.id.content_et)).setText(" ");
		msg.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());

		AddMailActivity mail = start(AddMailActivity.class, null);
		((EditText) mail.findViewById(R.id.content_et)).setText("内容");
		mail.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入邮件主题", ShadowToast.getTextOfLatestToast());
		((EditText) mail.findViewById(R.id.title_et)).setText("主题");
		((EditText) mail.findViewById(R.id.content_et)).setText("");
		mail.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入邮件内容", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(msg.isFinishing() || mail.isFinishing());
		assertEquals(messages, server().data().list("messages").size());
		assertEquals(mails, server().data().list("mails").size());
	}
}
