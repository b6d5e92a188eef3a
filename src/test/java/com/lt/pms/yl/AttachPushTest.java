/*
 * Robolectric tests of attachments and pushes, each run after freshServer and loggedIn. Notice,
 * countersign and document attachments are downloaded, resumed, opened in an office app, edited
 * and uploaded. Push broadcasts open mail, notices and documents, or land in chats. Helpers wait
 * for dialogs and toasts, read files as the server serves them, register an office app package and
 * deliver pushes as broadcasts. Tests drive screens by clicks and check the started intents,
 * notifications, files on disk and the server's data.
 */
package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.pms.yl.activity.AddOpinionActivity;
import com.lt.pms.yl.activity.MailDetailActivity;
import com.lt.pms.yl.activity.MainActivity;
import com.lt.pms.yl.activity.MessageDetailActivity;
import com.lt.pms.yl.activity.NoticeDetailActivity;
import com.lt.pms.yl.activity.SignAttachActivity;
import com.lt.pms.yl.model.Article;
import com.lt.pms.yl.model.Sign;
import com.lt.pms.yl.module.article.ArticleAttachActivity;
import com.lt.pms.yl.module.article.ArticleDetailActivity;
import com.lt.pms.yl.service.DownloadFileService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

/** J42-J44: download or open an attachment, edit one and upload it back, open an item from a push. */
@RunWith(RobolectricTestRunner.class)
public class AttachPushTest {

	@After
	public void stopRequests() {
		cancelRequests();
	}

	@Before
	public void fresh() throws Exception {
		freshServer();
		loggedIn("zhangwei", "123456");
	}

	/** Clicks OK on the app's dialog showing now, after checking its text. */
	private static void ok(String content) throws Exception {
		// Waits because the dialog may appear later than the click that asks for it. On failure,
		// the assertion message lists every text in the dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()), texts(d.getWindow().getDecorView()).contains(content));
		d.findViewById(R.id.dialog_ok_button).performClick();
	}

	private static void toast(String text) throws Exception {
		// Passes only when the latest toast's text equals text exactly; earlier toasts do not
		// count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static byte[] served(String name) throws Exception {
		// Reads the file from the server by its URL, so comparisons use exactly the bytes the
		// server serves.
		try (InputStream in = new URL(server().data().fileUrl(name)).openStream()) {
			return in.readAllBytes();
		}
	}

	private static File downloaded(String name) {
		// Only builds the path in the app's download folder; the file may not exist.
		return new File(app().getDownloadPath(), name);
	}

	/** The office app (WPS), as if installed. */
	private static void installOffice() {
		PackageInfo p = new PackageInfo();
		p.packageName = "cn.wps.moffice_eng";
		// Registering the package with the shadow package manager makes the app see the office app
		// as installed.
		shadowOf(app().getPackageManager()).installPackage(p);
	}

	private static SignAttachActivity signAttach(String id) throws Exception {
		Sign sign = new Sign();
		sign.setId(id);
		sign.setContract("附件");
		sign.setManage(1);
		SignAttachActivity a = start(SignAttachActivity.class, new Intent(app(), SignAttachActivity.class).putExtra("data", sign));
		// Waits until the screen has settled the attachment's state, shown by one of download,
		// continue or open being visible.
		waitFor(() -> a.findViewById(R.id.download_layout).getVisibility() == View.VISIBLE
				|| a.findViewById(R.id.continue_btn).getVisibility() == View.VISIBLE || a.findViewById(R.id.open_btn).getVisibility() == View.VISIBLE);
		return a;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A push as the push service delivers it (see the JPushInterface stand-in). */
	private static void push(String action, String type, String id, String title, String content) {
		Intent i = new Intent(action);
		// Category and package address the broadcast to this app. Idling the main looper
		// afterwards runs the receivers before push returns, so tests can check the effects at
		// once.
		i.addCategory("com.lt.pms.yl");
		i.setPackage("com.lt.pms.yl");
		i.putExtra(JPushInterface.EXTRA_TITLE, title);
		i.putExtra(JPushInterface.EXTRA_MESSAGE, content);
		// The extra JSON carries the item's id and type, which the tests vary, plus a fixed date.
		i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"date\":\"2025/3/8 9:00:00\"}");
		app().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNoticesAttachmentIsDownloadedToTheDownloadFolderThenOpened() throws Exception {
		installOffice();
		Intent i = new Intent(app(), NoticeDetailActivity.class).putExtra("id", "1501").putExtra("title", "关于清明节放假安排的通知");
		NoticeDetailActivity a = start(NoticeDetailActivity.class, i);
		WebView web = a.findViewById(R.id.webview);
		// The notice's HTML must carry an http link, the attachment URL, as its first href.
		Matcher m = Pattern.compile("href=\"(http[^\"]+)\"").matcher(html(a));
		assertTrue(m.find());
		String url = m.group(1);
		assertEquals(server().data().fileUrl("notice-1501.txt"), url);

		// Calling the WebViewClient directly acts as the user tapping the link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		ok("下载附件");
		// Confirming the download dialog starts the download service with the link's URL.
		Intent svc = shadowOf(a).getNextStartedService();
		assertEquals(url, svc.getStringExtra("url"));
		// called directly: the controller's startCommand idles the main looper, where a fast download may already end
		Robolectric.buildService(DownloadFileService.class, svc).create().get().onStartCommand(svc, 0, 1);
		// One notification exists during the download, and none once it has finished.
		assertEquals(1, shadowOf(notifications()).size());
		toast("notice-1501.txt下载完成");
		assertArrayEquals(served("notice-1501.txt"), Files.readAllBytes(downloaded("notice-1501.txt").toPath()));
		assertEquals(0, shadowOf(notifications()).size());

		// the link again: the file is there, so it opens in the office app
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		ok("打开附件");
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("cn.wps.moffice_eng", open.getComponent().getPackageName());
		assertEquals(Uri.fromFile(downloaded("notice-1501.txt")), open.getData());
	}

	@Test
	public void aCountersignAttachmentEditedInTheOfficeAppIsServedAfterUpload() throws Exception {
		installOffice();
		SignAttachActivity a = signAttach("1001");
		a.findViewById(R.id.download_btn).performClick();
		toast("下载完成");
		a.findViewById(R.id.open_btn).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals("cn.wps.moffice_eng", edit.getComponent().getPackageName());
		// The office app is asked to broadcast on save through SendSaveBroad, and it gets no
		// OpenMode extra.
		assertTrue(edit.getBooleanExtra("SendSaveBroad", false));
		assertNull(edit.getStringExtra("OpenMode"));
		// the office app saves the edited file and says so
		byte[] edited = "榆林大道改造工程施工合同（修改稿）".getBytes("UTF-8");
		// Writes the edit to the file the intent points at, then sends the save broadcast as the
		// office app would.
		Files.write(new File(edit.getData().getPath()).toPath(), edited);
		app().sendBroadcast(new Intent("cn.wps.moffice.file.save"));
		shadowOf(Looper.getMainLooper()).idle();

		// Next offers the upload. After confirming, the server must serve the edited bytes and
		// record their length as attach_size.
		a.findViewById(R.id.next_btn).performClick();
		ok("是否上传附件？");
		toast("附件上传成功");
		assertArrayEquals(edited, served("contract-1001.txt"));
		assertEquals(edited.length, server().data().find("signs", "id", "1001").get("attach_size").getAsInt());
	}

	@Test
	public void aDownloadedAttachmentThatNoAppShowsLeavesTheScreenOpen() throws Exception {
		// The attachment becomes a .zip that is already on disk, so the screen offers open at
		// once.
		server().data().find("signs", "id", "1001").addProperty("attach", "contract-1001.zip");
		Files.write(downloaded("contract-1001.zip").toPath(), served("contract-1001.txt"));
		// With checkActivities on, starting an activity that nothing resolves throws
		// ActivityNotFoundException. The screen must survive this and stay open.
		shadowOf(app()).checkActivities(true);
		SignAttachActivity a = signAttach("1001");
		a.findViewById(R.id.open_btn).performClick();
		assertFalse(a.isFinishing());
	}

	@Test
	public void aStoppedDownloadResumesFromWhereItStopped() throws Exception {
		byte[] whole = served("contract-1001.txt");
		// The first 1000 served bytes, saved as the .download file, look like an interrupted
		// download.
		byte[] part = Arrays.copyOf(whole, 1000);
		part[0] = 'X'; // so that a download from the start would show
		File temp = downloaded("contract-1001.txt.download");
		Files.write(temp.toPath(), part);
		SignAttachActivity a = signAttach("1001");
		// A partial file makes the screen offer continue rather than download.
		assertEquals(View.VISIBLE, a.findViewById(R.id.continue_btn).getVisibility());

		// continued and paused before a byte arrived: the part is kept, nothing to open yet
		List<Runnable> later = new ArrayList<>();
		// Held AsyncTask runnables let the pause click land before the download task runs. The
		// executor is then restored and the held task run by hand.
		ShadowPausedAsyncTask.overrideExecutor(later::add);
		a.findViewById(R.id.continue_btn).performClick();
		a.findViewById(R.id.pause_btn).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		later.get(0).run();
		toast("下载异常");
		// The stopped download shows the error toast, creates no finished file and leaves the
		// partial file untouched.
		assertFalse(downloaded("contract-1001.txt").exists());
		assertArrayEquals(part, Files.readAllBytes(temp.toPath()));

		// Continuing again must append the missing bytes. The length matches, byte 0 is still X,
		// bytes 1 onward match the served file, and the .download file is gone.
		a.findViewById(R.id.continue_btn).performClick();
		toast("下载完成");
		byte[] got = Files.readAllBytes(downloaded("contract-1001.txt").toPath());
		assertEquals(whole.length, got.length);
		assertEquals('X', got[0]);
		assertArrayEquals(Arrays.copyOfRange(whole, 1, whole.length), Arrays.copyOfRange(got, 1, got.length));
		assertFalse(temp.exists());
	}

	/** Document 1401's attachment screen, with the served file of that name as its attachment. */
	private static ArticleAttachActivity articleAttach(String file) throws Exception {
		// attachSize is the served file's length as a string, and Article.parse reads its rows
		// from the result array.
		JSONObject row = new JSONObject().put("id", "1401").put("title", "安全大检查").put("attach", server().data().fileUrl(file))
				.put("attachSize", String.valueOf(served(file).length));
		Article article = Article.parse(new JSONObject().put("result", new JSONArray().put(row))).get(0);
		return start(ArticleAttachActivity.class, new Intent(app(), ArticleAttachActivity.class).putExtra("data", article));
	}

	@Test
	public void aRefusedUploadIsOfferedAgainAndErrorCode10000AsksForANewLogin() throws Exception {
		ArticleAttachActivity a = articleAttach("article-1401.txt");
		a.findViewById(R.id.download_btn).performClick();
		toast("下载完成");
		// After the save broadcast, next asks whether to upload.
		app().sendBroadcast(new Intent("cn.wps.moffice.file.save"));
		shadowOf(Looper.getMainLooper()).idle();
		// the document was withdrawn meanwhile, so the server refuses the file
		server().data().list("articles").remove(server().data().find("articles", "id", "1401"));
		a.findViewById(R.id.next_btn).performClick();
		ok("是否上传附件？");
		toast("附件上传失败");
		// After a failed upload, the next button reads 重新上传 so the user can try again.
		assertEquals("重新上传", ((TextView) a.findViewById(R.id.next_btn)).getText().toString());
		// the password was changed elsewhere meanwhile
		server().data().find("users", "username", "zhangwei").addProperty("password", "changed");
		// With the password changed, error code 10000 must make the app broadcast PASSWORD_MODIFY,
		// and it must not report success.
		a.findViewById(R.id.next_btn).performClick();
		ok("是否上传附件？");
		waitFor(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> MainActivity.PASSWORD_MODIFY.equals(i.getAction())));
		assertNotEquals("附件上传成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAttachmentNoInstalledAppCanShowIsNotOpened() throws Exception {
		byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
		// The image exists both on the server and in the download folder, so the screen offers
		// open.
		server().data().saveFile("site-1401.jpg", photo);
		Files.write(downloaded("site-1401.jpg").toPath(), photo);
		ArticleAttachActivity a = articleAttach("site-1401.jpg");
		// No installed app handles the image, so starting a viewer fails; the screen must stay
		// open.
		shadowOf(app()).checkActivities(true);
		a.findViewById(R.id.open_btn).performClick();
		assertFalse(a.isFinishing());
	}

	@Test
	public void aPushForAMailOpensThatMail() throws Exception {
		app().setUsername(null); // the process was started by the push
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "mail", "1701", "榆林大道工程竣工资料清单", "张总：竣工资料清单见附件。");
		// Opening the notification starts the mail screen marked from push. The user name is set
		// again to the logged-in user.
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(MailDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("push", i.getStringExtra("from"));
		assertEquals("zhangwei", app().getUsername());
		Activity mail = Robolectric.buildActivity(MailDetailActivity.class, i).setup().get();
		assertTrue(html(mail).contains("张总：竣工资料清单见附件。"));
		assertTrue(texts(mail.getWindow().getDecorView()).contains("榆林大道工程竣工资料清单"));
		// The click row leads to the next screen, which receives the mail as an Article with id
		// 1701.
		mail.findViewById(R.id.click_tv).performClick();
		Activity opinion = next(mail);
		assertEquals("1701", ((Article) opinion.getIntent().getSerializableExtra("data")).getId());
	}

	@Test
	public void aNoticeOpenedFromAPushGoesBackToOneMainScreen() throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "notice", "1501", "关于清明节放假安排的通知", "请查收");
		ActivityController<NoticeDetailActivity> c = Robolectric.buildActivity(NoticeDetailActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup();
		html(c.get());
		c.recreate(); // the screen turns
		c.get().findViewById(R.id.base_back_btn).performClick();
		c.pause().stop().destroy();
		// Drains every started activity and counts the main screens. Pressing back after a
		// recreate must start exactly one MainActivity.
		int mains = 0;
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
			mains += MainActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, mains);
	}

	@Test
	public void aDocumentOpenedFromAPushCanBeHandled() throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "article", "1401", "关于开展2025年建筑施工安全大检查的通知", "请办理");
		Activity doc = Robolectric.buildActivity(ArticleDetailActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		html(doc);
		// click_tv opens the opinion screen with the document passed as an Article.
		doc.findViewById(R.id.click_tv).performClick();
		Intent opinion = shadowOf(doc).getNextStartedActivity();
		assertEquals(AddOpinionActivity.class.getName(), opinion.getComponent().getClassName());
		assertEquals("1401", ((Article) opinion.getSerializableExtra("data")).getId());
	}

	@Test
	public void aChatPushGoesIntoTheOpenChatSilentlyAndRaisesAnotherSendersUnreadCount() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.bar_btn_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView senders = pullList(main);
		waitFor(() -> rows(senders).contains("王强"));
		int row = 0;
		// Finds the child index of the wanted sender's row. Adding getFirstVisiblePosition turns
		// that child index into an adapter position.
		while (!texts(senders.getChildAt(row)).contains("李娜")) {
			row++;
		}
		shadowOf(senders).performItemClick(senders.getFirstVisiblePosition() + row);
		Activity chat = next(main);
		ListView lv = chat.findViewById(R.id.message_listview);
		// The chat counts as open once the app records 102 as the user being chatted with.
		waitFor(() -> "102".equals(app().getChattingUserId()));
		int count = lv.getCount();

		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "message", "102", "李娜", "监理月报补好了。");
		// A push from the open chat's partner adds one row ending in its text and posts no
		// notification.
		assertEquals(count + 1, lv.getCount());
		assertTrue(rows(lv).endsWith("监理月报补好了。|\n"));
		assertEquals(0, shadowOf(notifications()).size());

		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "message", "201", "王强", "例会改到下午。");
		// A push from another sender raises that sender's unread count to 2 and shows its text as
		// the preview. It also posts one notification, and tapping it opens MessageDetailActivity.
		assertTrue(rows(senders), rows(senders).contains("2|王强|"));
		assertTrue(rows(senders).contains("|例会改到下午。|"));
		List<Notification> n = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, n.size());
		Intent tap = shadowOf(n.get(0).contentIntent).getSavedIntent();
		assertEquals(MessageDetailActivity.class.getName(), tap.getComponent().getClassName());
	}
}
