/*
 * Robolectric tests of the chat, new message, mail and staff picker screens, checked through their
 * views and the test server's stored messages and mails. Every test starts from a fresh server and
 * logs in by itself, and some switch users partway to see the receiver's side. Shared helpers find
 * a screen's list whether it is a pull list or a plain one, open a row by its text, and walk the
 * department then staff pickers, handing each result back by hand. The static home grid is set by
 * mails() and read afterwards to watch the 邮件 button's unread count.
 */
package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lt.pms.yl.activity.AddMailActivity;
import com.lt.pms.yl.activity.AddMessageActivity;
import com.lt.pms.yl.activity.ChooseSortStaffActivity;
import com.lt.pms.yl.activity.ChooseStaffActivity;
import com.lt.pms.yl.activity.MailActivity;
import com.lt.pms.yl.activity.MainActivity;
import com.lt.pms.yl.model.Depart;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.ui.MMPullDownView;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.TimeTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** J24-J27: chat, new message to picked staff (and the pinyin picker), mail read / opinion / forward, compose mail. */
@RunWith(RobolectricTestRunner.class)
public class MessageMailTest {

	@After
	public void stopRequests() {
		// Runs after every test so requests left open cannot reach the next test's fresh server.
		cancelRequests();
	}

	@Before
	public void fresh() throws Exception {
		// No login here: each test logs in as the user it needs.
		freshServer();
	}

	private static ListView list(Activity a) {
		View v = a.findViewById(R.id.base_pull_list);
		// Screens use either a pull list or a plain list with the listview id; a screen with
		// neither gives null, which loaded accepts.
		return v != null ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) a.findViewById(R.id.listview);
	}

	/** The message tab of the main screen, its conversations loaded. */
	private static MainActivity chats() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.bar_btn_message).performClick();
		waitFor(() -> loaded(list(main)));
		return main;
	}

	private static boolean loaded(ListView lv) {
		// True only with at least one data row: with one header and one footer, a count of 3
		// passes and 2 does not.
		return lv != null && lv.getAdapter() != null && lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount();
	}

	/** The texts of the first row that shows the text. */
	private static String row(ListView lv, String text) {
		// rows gives one line per row; the first line containing the text wins, and the error
		// lists every row when none does.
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
		// Only rows laid out as children are searched; a child's list position is the first
		// visible position plus its child index.
		for (int i = 0; i < lv.getChildCount(); i++) {
			// The whole row text is compared, so the click lands on that exact row; when no child
			// matches, no click is made.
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
		// Departments count from 0 here; the +1 skips the header at position 0.
		shadowOf(list(departs)).performItemClick(depart + 1);
		Activity staffs = next(departs);
		waitFor(() -> loaded(list(staffs)));
		for (int s : staff) {
			// Staff positions are clicked with no offset, each in turn, before one confirm.
			shadowOf(list(staffs)).performItemClick(s);
		}
		// Confirm in the staff screen, then back delivers its pick to the departments screen,
		// whose confirm and back deliver the result to the form.
		staffs.findViewById(R.id.confirm_btn).performClick();
		back(departs, staffs);
		departs.findViewById(R.id.confirm_btn).performClick();
		back(form, departs);
	}

	private static JsonObject mail(String title) throws Exception {
		// Gives the first mail with that title, or null when none exists yet, which the polls rely
		// on.
		return server().data().find("mails", "title", title);
	}

	@Test
	public void chatTabListsConversationsAndPullDownLoadsOlderMessages() throws Exception {
		loggedIn("zhangwei", "123456");
		MainActivity main = chats();
		// A conversation row reads unread count, name, date, then the last message.
		assertEquals("2|李娜|2025年3月4日|麻烦尽快处理，谢谢！|", row(list(main), "李娜"));
		assertEquals("1|王强|2025年3月5日|周三上午九点例会，请准时参加。|", row(list(main), "王强"));
		Activity chat = openRow(main, "李娜");
		ListView lv = chat.findViewById(R.id.message_listview);
		// The first load shows 11 rows; the pull down brings two older ones, giving 13.
		waitFor(() -> lv.getCount() == 11);
		assertTrue(rows(lv).endsWith("麻烦尽快处理，谢谢！|\n"));
		assertFalse(rows(lv).contains("张总，竣工资料清单"));
		((MMPullDownView) chat.findViewById(R.id.note_pull_down_view)).startTopScroll();
		waitFor(() -> lv.getCount() == 13);
		assertTrue(rows(lv).contains("张总，竣工资料清单已发您邮箱，请查收。|"));
	}

	@Test
	public void aTimeTextFromLayoutAttributesIsShortenedLikeARowsTime() throws Exception {
		// The full timestamp in the layout attribute is cut to its date, as list rows show times.
		TimeTextView t = new TimeTextView(app(), Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "2025/3/4 10:20:00").build());
		assertEquals("2025年3月4日", t.getText().toString());
	}

	@Test
	public void aSentMessageRaisesTheReceiversUnreadCountAndReadingClearsIt() throws Exception {
		loggedIn("zhangwei", "123456");
		Activity chat = openRow(chats(), "李娜");
		ListView lv = chat.findViewById(R.id.message_listview);
		waitFor(() -> lv.getCount() == 11);
		((EditText) chat.findViewById(R.id.opinion_et)).setText("下午三点碰一下");
		chat.findViewById(R.id.send_btn).performClick();
		// The sent text shows at once, before the server has stored it, so the server is polled
		// separately.
		assertTrue(rows(lv).contains("下午三点碰一下"));
		waitFor(() -> server().data().find("messages", "msg", "下午三点碰一下") != null);

		// Switching to lina shows the receiver's side of the same conversation.
		loggedIn("lina", "abc123");
		MainActivity main = chats();
		String r = row(list(main), "张伟");
		// The row starts with an unread count of 1 and ends with the new message.
		assertTrue(r, r.startsWith("1|张伟|") && r.endsWith("|下午三点碰一下|"));
		Activity read = openRow(main, "张伟");
		ListView lv2 = read.findViewById(R.id.message_listview);
		waitFor(() -> rows(lv2).endsWith("下午三点碰一下|\n"));
		// Reading empties the message's unread array on the server.
		waitFor(() -> server().data().find("messages", "msg", "下午三点碰一下").getAsJsonArray("unread").size() == 0);
		// With nothing unread, the row starts with the name and no count.
		assertTrue(row(list(chats()), "下午三点碰一下").startsWith("张伟|"));
	}

	@Test
	public void newMessageGoesToStaffPickedInTheDepartmentPicker() throws Exception {
		loggedIn("zhangwei", "123456");
		MainActivity main = chats();
		main.findViewById(R.id.base_add_btn).performClick();
		AddMessageActivity form = (AddMessageActivity) next(main);
		// Department 0, staff position 3 is 陈静, stored below as receiver 104.
		pick(form, form.findViewById(R.id.add_iv), 0, 3);
		assertEquals("陈静|", texts(form.findViewById(R.id.selected_layout)));
		((EditText) form.findViewById(R.id.title_et)).setText("周报");
		((EditText) form.findViewById(R.id.content_et)).setText("请周五前交周报");
		form.findViewById(R.id.send_btn).performClick();
		waitFor(form::isFinishing);
		// The server stores title and content joined by a newline as one message text.
		JsonObject m = server().data().find("messages", "msg", "周报\n请周五前交周报");
		assertEquals("101", m.get("from").getAsString());
		assertEquals("104", m.get("to").getAsString());
	}

	@Test
	public void anEmptyTitleOrContentIsRefusedBeforeAnyRequest() throws Exception {
		loggedIn("zhangwei", "123456");
		// Counts taken first show at the end that neither refused form added a record.
		int messages = server().data().list("messages").size(), mails = server().data().list("mails").size();
		AddMessageActivity msg = start(AddMessageActivity.class, null);
		pick(msg, msg.findViewById(R.id.add_iv), 0, 1);
		((EditText) msg.findViewById(R.id.content_et)).setText("内容");
		// The title is checked first; here only the content is filled.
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
		// settle lets any pending work run, so a request sent by mistake would show up in the
		// counts.
		settle();
		assertFalse(msg.isFinishing() || mail.isFinishing());
		assertEquals(messages, server().data().list("messages").size());
		assertEquals(mails, server().data().list("mails").size());
	}

	/** The home screen's grid; its 邮件 button counts the unread mails. */
	private static GridView home;

	/** The mail screen as the home screen's 邮件 button opens it, its inbox loaded. */
	private static Activity mails() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		home = main.findViewById(R.id.home_grid);
		// Position 12 is the 邮件 button; a fresh row view is built for the click.
		home.performItemClick(home.getAdapter().getView(12, null, home), 12, 12);
		Activity mails = next(main);
		// The title bar and the tab strip texts are joined to check both at once.
		assertEquals("邮件|收件箱|发件箱|", texts(mails.findViewById(R.id.base_title_layout)) + texts(mails.findViewById(R.id.tabs)));
		waitFor(() -> loaded(list(mails)));
		return mails;
	}

	@Test
	public void aMailIsReadGetsAnOpinionAndIsForwarded() throws Exception {
		loggedIn("zhangwei", "123456");
		Activity mails = mails();
		// The button shows 1 unread mail until the mail is opened, then just 邮件.
		waitFor(() -> texts(home.getAdapter().getView(12, null, home)).equals("邮件|1|"));
		Activity detail = openRow(mails, "榆林大道工程竣工资料清单");
		// The page html is the failure message, so a mismatch shows what loaded.
		assertTrue(html(detail), html(detail).contains("竣工资料清单见附件") && html(detail).contains("mail-1701.txt"));
		waitFor(() -> mail("榆林大道工程竣工资料清单").getAsJsonArray("unread").size() == 0);
		waitFor(() -> texts(home.getAdapter().getView(12, null, home)).equals("邮件|"));

		detail.findViewById(R.id.click_tv).performClick();
		Activity opinion = next(detail);
		((EditText) opinion.findViewById(R.id.opinion_et)).setText("已阅，按单位工程归档");
		opinion.findViewById(R.id.click_save_tv).performClick();
		waitFor(() -> html(detail).contains("已阅，按单位工程归档"));
		assertTrue(opinion.isFinishing());
		// After the opinion is saved, the detail screen hides its comment bar.
		assertEquals(View.GONE, detail.findViewById(R.id.comment_layout).getVisibility());

		// The forward button starts the same pickers; department 1, staff 0 is receiver 201.
		pick(detail, detail.findViewById(R.id.base_forward_btn), 1, 0);
		// Forwarding asks for confirmation in a dialog, and its positive button sends the mail.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> mail("转发：榆林大道工程竣工资料清单") != null);
		JsonObject f = mail("转发：榆林大道工程竣工资料清单");
		assertEquals("[\"201\"]", f.get("receivers").toString());
		// The forwarded mail keeps the original's attachment.
		assertEquals("mail-1701.txt", f.get("attach").getAsString());
	}

	@Test
	public void aSearchAfterPullingUpTheNextPageShowsOnlyItsHits() throws Exception {
		loggedIn("zhangwei", "123456");
		// The server thread may read this list, so the ten mails are added while holding its lock.
		synchronized (server().data()) {
			for (int i = 1; i <= 10; i++) {
				// Ten mails 1801 to 1810 from 102 to 101 fill the inbox past one page.
				server().data().list("mails").add(JsonParser.parseString("{\"id\": \"" + (1800 + i) + "\", \"title\": \"周报" + i
						+ "\", \"creator\": \"102\", \"receivers\": [\"101\"], \"created\": \"2025-03-07 09:00\", \"body\": \"\", \"unread\": []}"));
			}
		}
		Activity mails = mails();
		ListView inbox = list(mails);
		inbox.setSelection(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// 12 mail rows plus the header and footer.
		waitFor(() -> inbox.getAdapter().getCount() == 12 + 2);
		((EditText) mails.findViewById(R.id.search_tv)).setText("竣工");
		// Typing alone filters the inbox: one hit plus header and footer, with no earlier page
		// left behind.
		waitFor(() -> inbox.getAdapter().getCount() == 1 + 2);
		assertTrue(rows(inbox).contains("榆林大道工程竣工资料清单"));
	}

	@Test
	public void aMailWithAnAttachmentReachesItsReceiver() throws Exception {
		loggedIn("zhangwei", "123456");
		Activity mails = mails();
		// 发件箱 is made beside 收件箱 when the screen opens
		Fragment sent = ((FragmentActivity) mails).getSupportFragmentManager().getFragments().get(1);
		ListView outbox = ((PullToRefreshListView) sent.getView().findViewById(R.id.base_pull_list)).getRefreshableView();
		waitFor(() -> loaded(outbox));
		mails.findViewById(R.id.base_add_btn).performClick();
		AddMailActivity form = (AddMailActivity) next(mails);
		pick(form, form.findViewById(R.id.add_addressee_person_iv), 0, 1);
		((EditText) form.findViewById(R.id.title_et)).setText("监理月报");
		((EditText) form.findViewById(R.id.content_et)).setText("二月监理月报见附件");
		// add_file starts a file chooser; the test answers it with an intent carrying the file's
		// path.
		form.findViewById(R.id.add_file_iv).performClick();
		File file = new File(app().getFilesDir(), "月报.txt");
		Files.write(file.toPath(), "二月".getBytes("UTF-8"));
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse(file.getAbsolutePath())));
		assertEquals("月报.txt|", texts(form.findViewById(R.id.imagelayout)));
		form.findViewById(R.id.send_btn).performClick();
		waitFor(form::isFinishing);
		waitFor(() -> rows(outbox).contains("监理月报"));
		JsonObject m = mail("监理月报");
		assertEquals("[\"102\"]", m.get("receivers").toString());
		// The stored attachment is fetched back over its server URL and its bytes compared with
		// the file written.
		try (InputStream in = new URL(server().data().fileUrl(m.get("attach").getAsString())).openStream()) {
			assertEquals("二月", new String(in.readAllBytes(), "UTF-8"));
		}

		// As lina, the receiver opens the same mail from her inbox.
		loggedIn("lina", "abc123");
		Activity detail = openRow(mails(), "监理月报");
		assertTrue(html(detail), html(detail).contains("二月监理月报见附件") && html(detail).contains("月报.txt"));
	}

	@Test
	public void thePinyinPickerSortsTheStaffAndReturnsThePick() throws Exception {
		loggedIn("zhangwei", "123456");
		// A department and an earlier pick of 张伟 are passed in as the intent extras.
		Depart d = new Depart();
		d.setDepartId("1");
		d.setDepartName("工程管理部");
		Staff earlier = new Staff();
		earlier.setId("101");
		earlier.setName("张伟");
		earlier.setDepart("1");
		ArrayList<Staff> selected = new ArrayList<Staff>();
		selected.add(earlier);
		Activity staffs = start(ChooseSortStaffActivity.class,
				new Intent().putExtra("data", d).putExtra("selected", selected));
		waitFor(() -> loaded(list(staffs)));
		// Staff are sorted by the pinyin of their names: Chen, Li, Liu, Zhang.
		assertEquals("陈静|1|\n李娜|1|\n刘洋|1|\n张伟|1|\n", rows(list(staffs)));
		// the earlier pick's chip, tapped, drops it
		ViewGroup chips = staffs.findViewById(R.id.selected_layout);
		assertEquals("张伟|", texts(chips));
		// Tapping the chip drops the earlier pick, so only the new one is returned.
		chips.getChildAt(0).performClick();
		// Position 2 is 刘洋, id 103.
		shadowOf(list(staffs)).performItemClick(2);
		staffs.findViewById(R.id.confirm_btn).performClick();
		ArrayList<?> picked = (ArrayList<?>) shadowOf(staffs).getResultIntent().getSerializableExtra("selected");
		assertEquals(1, picked.size());
		assertEquals("103", ((Staff) picked.get(0)).getId());
	}

	@Test
	public void theStaffPickerOpensWithoutEarlierPicks() throws Exception {
		loggedIn("zhangwei", "123456");
		Depart d = new Depart();
		d.setDepartId("2");
		d.setDepartName("办公室");
		Activity staffs = start(ChooseStaffActivity.class, new Intent().putExtra("data", d));
		waitFor(() -> loaded(list(staffs)));
		// Confirm stays disabled until at least one person is picked.
		assertFalse(staffs.findViewById(R.id.confirm_btn).isEnabled());
		shadowOf(list(staffs)).performItemClick(0);
		staffs.findViewById(R.id.confirm_btn).performClick();
		ArrayList<?> picked = (ArrayList<?>) shadowOf(staffs).getResultIntent().getSerializableExtra("selected");
		assertEquals("201", ((Staff) picked.get(0)).getId());
	}
}
