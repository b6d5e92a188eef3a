/*
 * Robolectric tests of the main screen's home and settings tabs, run after freshServer and
 * loggedIn. Home tests tap each grid button and check the started screen, its extras and its
 * title. They also check the count badges and their reload on the update broadcast. Settings tests
 * open the tab through settings(), which stores the activity in main for text and click to use.
 * They cover the profile card, the push and location switches, clearing the cache, the update
 * check, and the scanner, feedback and about rows.
 */
package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lt.pms.yl.activity.AboutActivity;
import com.lt.pms.yl.activity.ChartActivity;
import com.lt.pms.yl.activity.FeedbackActivity;
import com.lt.pms.yl.activity.MailActivity;
import com.lt.pms.yl.activity.MainActivity;
import com.lt.pms.yl.activity.NoticeActivity;
import com.lt.pms.yl.activity.SupplierActivity;
import com.lt.pms.yl.activity.WorkActivity;
import com.lt.pms.yl.activity.worklog.WorkLogActivity;
import com.lt.pms.yl.fragment.HomeFragment;
import com.lt.pms.yl.module.common.TabFrameActivity;
import com.lt.pms.yl.module.common.TypeMenusFragmentActivity;
import com.lt.pms.yl.module.common.YyspActivity;
import com.lt.pms.yl.service.PostLocalAddress;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.ShSwitchView;
import com.zbar.lib.CaptureActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Issue 4: the home tab's buttons and badges (J41), the settings tab's rows (J7-J14). */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {

	/**
	 * Set by settings() or by a test before text or click is used.
	 */
	private MainActivity main;

	@After
	public void stopRequests() {
		cancelRequests();
	}

	@Before
	public void logIn() throws Exception {
		freshServer();
		loggedIn("zhangwei", "123456");
	}

	private MainActivity settings() throws Exception {
		main = start(MainActivity.class, null);
		main.findViewById(R.id.bar_btn_setting).performClick();
		settle();
		return main;
	}

	private TextView text(int id) {
		return (TextView) main.findViewById(id);
	}

	private Intent click(int id) {
		main.findViewById(id).performClick();
		// Null when the click started no activity.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void eachHomeButtonOpensItsModuleWithATitle() throws Exception {
		// Each row holds the label, the expected activity class and the expected fragmentFlag.
		// null skips the flag check, and -1 passes when the extra is absent, since getIntExtra
		// returns that default.
		Object[][] buttons = {
				{"会审会签", TypeMenusFragmentActivity.class, R.drawable.btn_hshq_selector},
				{"会议管理", TypeMenusFragmentActivity.class, R.drawable.meeting_btn_icon},
				{"收文", TypeMenusFragmentActivity.class, R.drawable.btn_sfw_selector},
				{"发文", TypeMenusFragmentActivity.class, R.drawable.fw_btn_normal},
				{"请假", TabFrameActivity.class, R.drawable.btn_leave_ic},
				{"用印", YyspActivity.class, null},
				{"通讯录", WorkLogActivity.class, R.drawable.btn_contacts_icon},
				{"工作日志", WorkLogActivity.class, -1},
				{"通知公告", NoticeActivity.class, null},
				{"任务", WorkActivity.class, null},
				{"项目统计", ChartActivity.class, null},
				{"合格供货商", SupplierActivity.class, null},
				{"邮件", MailActivity.class, null}};
		main = start(MainActivity.class, null);
		GridView grid = (GridView) main.findViewById(R.id.home_grid);
		// The grid must hold exactly these 13 buttons, in this order.
		assertEquals(buttons.length, grid.getAdapter().getCount());
		for (int i = 0; i < buttons.length; i++) {
			String label = (String) buttons[i][0];
			View button = grid.getAdapter().getView(i, null, grid);
			assertTrue(texts(button).startsWith(label + "|"));
			grid.performItemClick(button, i, i);
			// peek leaves the intent queued, so next(main) can still open the screen.
			Intent intent = shadowOf(main).peekNextStartedActivity();
			assertEquals(label, ((Class<?>) buttons[i][1]).getName(), intent.getComponent().getClassName());
			// A home tap carries no from extra, unlike an opening from a push.
			assertNull(label, intent.getStringExtra("from"));
			if (buttons[i][2] != null) {
				assertEquals(label, buttons[i][2], intent.getIntExtra("fragmentFlag", -1));
				// The fragmentTitle extra must equal the button label.
				assertEquals(label, intent.getStringExtra("fragmentTitle"));
			}
			Activity screen = next(main);
			CharSequence title = ((TextView) screen.findViewById(R.id.base_title_tv)).getText();
			assertTrue(label, title.length() > 0);
		}
	}

	@Test
	public void theBadgesShowTheServersCountsAndReloadOnTheBroadcast() throws Exception {
		main = start(MainActivity.class, null);
		GridView grid = (GridView) main.findViewById(R.id.home_grid);
		// Badge text follows the label. Position 8 shows 2 unread notices, position 0 shows 3, and
		// position 6 shows no badge.
		waitFor(() -> texts(grid.getChildAt(8)).equals("通知公告|2|"));
		assertEquals("会审会签|3|", texts(grid.getChildAt(0)));
		assertEquals("通讯录|", texts(grid.getChildAt(6)));
		// Holds the server data's lock while editing it. Removing user 101 from notice 1501's
		// unread list must drop the notice badge from 2 to 1 after the update broadcast.
		synchronized (server().data()) {
			server().data().find("notices", "id", "1501").getAsJsonArray("unread").remove(new JsonPrimitive("101"));
		}
		main.sendBroadcast(new Intent(HomeFragment.UPDATE_COUNT_RECEIVER));
		waitFor(() -> texts(grid.getChildAt(8)).equals("通知公告|1|"));
	}

	@Test
	public void theProfileCardIsRefreshedFromLogin() throws Exception {
		// The old saved profile values must be replaced by the values returned at login.
		new SpStorage(app()).saveUserData("", "旧名字", "旧职称", "旧部门");
		settings();
		waitFor(() -> "张伟".equals(text(R.id.name_tv).getText().toString()));
		// Position and department are shown with their 职称： and 部门： prefixes.
		assertEquals("职称：项目经理", text(R.id.position_tv).getText().toString());
		assertEquals("部门：工程管理部", text(R.id.depart_tv).getText().toString());
	}

	@Test
	public void thePushSwitchStopsAndResumesPush() throws Exception {
		settings();
		main.findViewById(R.id.push_switchbtn).performClick();
		// Each click toggles push, which is checked through isPushStopped; two seconds of
		// main-looper time pass between the clicks.
		assertTrue(JPushInterface.isPushStopped(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main.findViewById(R.id.push_switchbtn).performClick();
		assertFalse(JPushInterface.isPushStopped(main));
	}

	@Test
	public void theLocationSwitchRunsTheServiceThatSendsThePosition() throws Exception {
		// The permission and an enabled GPS provider let the service receive the simulated fix.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		settings();
		main.findViewById(R.id.post_address_switchbtn).performClick();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(PostLocalAddress.class.getName(), started.getComponent().getClassName());
		// create() sets the service up to receive the location that simulateLocation delivers. The
		// server then stores it as lat and lng strings.
		ServiceController<PostLocalAddress> service = Robolectric.buildService(PostLocalAddress.class, started).create();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.63);
		here.setLongitude(110.15);
		shadowOf(lm).simulateLocation(here);
		JsonObject user = server().data().find("users", "username", "zhangwei");
		waitFor(() -> user.has("lat"));
		assertEquals("22.63", user.get("lat").getAsString());
		assertEquals("110.15", user.get("lng").getAsString());
		settings(); // reopened, the switch shows the saved state
		// Reopened settings show the switch on, and turning it off stops the service.
		assertTrue(((ShSwitchView) main.findViewById(R.id.post_address_switchbtn)).isOn());
		main.findViewById(R.id.post_address_switchbtn).performClick();
		assertEquals(PostLocalAddress.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void clearCacheEmptiesTheCacheAndDownloads() throws Exception {
		File cached = new File(app().getCacheDir(), "img.cache");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 2048 bytes in the cache dir show as 2.00KB. The download file is empty, so it adds
			// nothing to the size.
			out.write(new byte[2048]);
		}
		File download = new File(app().getDownloadPath(), "a.doc");
		download.createNewFile();
		settings();
		assertEquals("2.00KB", text(R.id.cache_size_tv).getText().toString());
		main.findViewById(R.id.clear_layout).performClick();
		// After confirming, both files are gone, a toast confirms it and the size reads 0B.
		dialogOk("确定要清除缓存吗？");
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		assertFalse(download.exists());
		assertEquals("0B", text(R.id.cache_size_tv).getText().toString());
	}

	@Test
	public void checkUpdateOffersTheServersNewerVersion() throws Exception {
		settings();
		main.findViewById(R.id.update_layout).performClick();
		// The server offers version 1.1.0. Confirming shows the update tip and opens the APK's URL
		// on the server.
		dialogOk("发现新版本 1.1.0");
		assertTrue(text(R.id.update_tips_tv).isShown());
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server().address() + "files/pms-1.1.0.apk", view.getDataString());
	}

	@Test
	public void theScanRowStartsTheScanner() throws Exception {
		settings();
		assertEquals(CaptureActivity.class.getName(), click(R.id.scan_login_layout).getComponent().getClassName());
	}

	@Test
	public void feedbackIsStoredByTheServerAndAnEmptyOneIsRefused() throws Exception {
		settings();
		Intent open = click(R.id.feedback_layout);
		assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
		// An empty submit is refused with a toast, and no dialog appears.
		feedback.findViewById(R.id.submit_btn).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		((EditText) feedback.findViewById(R.id.feedback_advice)).setText("希望增加夜间模式");
		((EditText) feedback.findViewById(R.id.feedback_contact)).setText("13800000101");
		feedback.findViewById(R.id.submit_btn).performClick();
		// A filled-in submit finishes the screen. The server stores the advice, the contact and
		// the user id 101.
		waitFor(() -> feedback.isFinishing());
		JsonObject stored = server().data().list("feedbacks").get(0).getAsJsonObject();
		assertEquals("希望增加夜间模式", stored.get("advice").getAsString());
		assertEquals("13800000101", stored.get("contact").getAsString());
		assertEquals("101", stored.get("userid").getAsString());
	}

	@Test
	public void aboutDialsTheHotlineAndOpensTheSite() throws Exception {
		settings();
		Intent open = click(R.id.about_layout);
		assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		// The hotline row dials the number and the link row opens the site.
		about.findViewById(R.id.tel_layout).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		about.findViewById(R.id.link_layout).performClick();
		assertEquals("http://www.example.com", shadowOf(about).getNextStartedActivity().getDataString());
	}
}
