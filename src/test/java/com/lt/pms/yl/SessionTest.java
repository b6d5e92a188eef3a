/*
 * Robolectric tests of the start screen's routing, the server setting, login, forced re-login and
 * log out. Results are read from started intents, toasts, dialogs, SpStorage and ServerDao. There
 * is no per-test setup, so each test sets up its own login state with loggedIn or typeLogin, and
 * stopRequests cancels outstanding requests afterwards. started waits for an activity's next
 * intent and turns its component name into a Class; because it only peeks, next or
 * getNextStartedActivity can still use that intent.
 */
package com.lt.pms.yl;

import static com.lt.pms.yl.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.pms.yl.activity.LoadingActivity;
import com.lt.pms.yl.activity.LoginActivity;
import com.lt.pms.yl.activity.MainActivity;
import com.lt.pms.yl.activity.SetServerActivity;
import com.lt.pms.yl.db.ServerDao;
import com.lt.pms.yl.storage.SpStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J1-J6: start, server setting, login, forced re-login, log out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private LoginActivity typeLogin(String user, String password) throws Exception {
		useStandIn();
		LoginActivity login = start(LoginActivity.class, null);
		// Pressing the login button is part of type, so the request starts before typeLogin
		// returns.
		type(login, user, password);
		return login;
	}

	private static void type(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_username_et)).setText(user);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	private static Class<?> started(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Class.forName turns the component's class name into a Class, so that tests can compare
		// it with class literals.
		return Class.forName(shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
	}

	@After
	public void stopRequests() {
		cancelRequests();
	}

	@Test
	public void startRoutesALoggedInUserToMainWithTheStoredServer() throws Exception {
		loggedIn("zhangwei", "123456");
		// The stored current address is overwritten before the start. The address checked
		// afterwards must still come out as the server address followed by mobile/app.aspx.
		new SpStorage(app()).saveCurrentAddress("");
		Activity loading = start(LoadingActivity.class, null);
		// Runs one second of main-looper time so that work the loading screen posted gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class, started(loading));
		assertEquals(server().address() + "mobile/app.aspx", app().getCurrentAddress());
		// A password changed elsewhere sends the next start to the login screen, once.
		new SpStorage(app()).setPasswordModify(true);
		loading = start(LoadingActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class, started(loading));
		// Routing to the login screen clears the flag, so the following start goes to the main
		// screen again.
		assertFalse(new SpStorage(app()).isPasswordModify());
	}

	/** J1 logged out, J2 from the login screen, J4: the done-when path of issue 3. */
	@Test
	public void aNewUserSetsTheServerLogsInAndSeesTheFourTabs() throws Exception {
		Activity loading = start(LoadingActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class, started(loading));
		// The login screen is built from the started intent rather than with next, so the test can
		// give it window focus and run three seconds of looper time before reading its texts.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(loading).getNextStartedActivity()).setup();
		c.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		LoginActivity login = c.get();
		assertTrue(texts(login.getWindow().getDecorView()).contains("登录|服务器设置|"));

		login.findViewById(R.id.login_setting).performClick();
		// The intent is peeked and kept so it can later be paired with the result in
		// receiveResult.
		Intent setting = shadowOf(login).peekNextStartedActivity();
		SetServerActivity set = (SetServerActivity) next(login);
		EditText address = (EditText) set.findViewById(R.id.server_address_et1);
		assertTrue(address.isShown());
		address.setText("");
		((EditText) set.findViewById(R.id.server_address_et2)).setText("");
		set.findViewById(R.id.save_btn).performClick();
		// With both address fields empty, saving is refused with a toast and the screen stays
		// open.
		assertEquals("请至少填写一个服务器地址", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
		address.setText(server().address());
		set.findViewById(R.id.save_btn).performClick();
		assertTrue(set.isFinishing());
		// Result code 100 is what the login screen treats as a saved setting; delivering it
		// updates the app's current address.
		assertEquals(100, shadowOf(set).getResultCode());
		shadowOf(login).receiveResult(setting, 100, null);
		assertEquals(server().address() + "mobile/app.aspx", app().getCurrentAddress());

		type(login, "lina", "abc123");
		assertEquals(MainActivity.class, started(login));
		Activity main = next(login);
		assertEquals("首页|项目|消息|设置|", texts(main.findViewById(R.id.bar_radiogroup)));
		SpStorage sp = new SpStorage(app());
		assertTrue(sp.getLoginStatus());
		// lina's login stores user id 102 and the name 李娜, which shows the stored values come from
		// the server's answer.
		assertEquals("102", sp.getUserId());
		assertEquals("李娜", sp.getName());
	}

	@Test
	public void theServerChosenOnTheLoginScreenIsUsed() throws Exception {
		ServerDao dao = new ServerDao(app());
		dao.saveData("外网", "http://192.0.2.1:1/", 0);
		dao.saveData("本机", server().address(), 1);
		// The first server, id 0, is current, so the login screen opens showing 外网.
		dao.setCurrentById(0);
		LoginActivity login = start(LoginActivity.class, null);
		TextView chosen = (TextView) login.findViewById(R.id.login_select_server_tv);
		assertEquals("外网", chosen.getText().toString());
		chosen.performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_listview);
		// Picking the second row makes 本机 current both on screen and in ServerDao.
		shadowOf(list).performItemClick(1);
		assertEquals("本机", chosen.getText().toString());
		assertEquals(1, dao.getCurrentServer().getId());
		// the second server renamed in the settings: the dialog lists the new name
		login.findViewById(R.id.login_setting).performClick();
		Intent setting = shadowOf(login).peekNextStartedActivity();
		SetServerActivity set = (SetServerActivity) next(login);
		((EditText) set.findViewById(R.id.server_name_et2)).setText("工地");
		set.findViewById(R.id.save_btn).performClick();
		shadowOf(login).receiveResult(setting, 100, null);
		chosen.performClick();
		ListView again = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_listview);
		// populateItems creates the dialog list's rows so their texts can be read.
		shadowOf(again).populateItems();
		assertTrue(texts(again), texts(again).contains("工地"));
		// The login has to succeed against 本机, the server picked in the dialog.
		type(login, "zhangwei", "123456");
		assertEquals(MainActivity.class, started(login));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		final LoginActivity login = typeLogin("zhangwei", "wrong");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// The queued intent is null, so a refused login starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(new SpStorage(app()).getLoginStatus());
	}

	@Test
	public void anEmptyUsernameOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
		LoginActivity login = typeLogin("", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, "zhangwei", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// No dialog appears, so no request was started for either empty field.
		assertNull(ShadowDialog.getLatestDialog());
		// The username is not stored when the login is refused locally.
		assertNull(new SpStorage(app()).getUsername());
	}

	@Test
	public void errorCode10000LeadsToTheReloginDialogAndTheLoginScreen() throws Exception {
		// The stored password does not match the server's, so the main screen's first request is
		// refused and answered with the re-login dialog.
		loggedIn("zhangwei", "changed-elsewhere");
		MainActivity main = start(MainActivity.class, null);
		dialogOk("登录过期，需要重新登录！");
		assertEquals(LoginActivity.class, started(main));
		assertFalse(new SpStorage(app()).getLoginStatus());
		// Confirming the dialog clears the login state, opens the login screen and finishes the
		// main screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void aStoppedMainScreenReopensItselfForTheRelogin() throws Exception {
		loggedIn("zhangwei", "123456");
		// The main screen is paused and stopped before the broadcast, so the test covers the case
		// where it is not in front.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		app().sendBroadcast(new Intent(MainActivity.PASSWORD_MODIFY));
		assertEquals(MainActivity.class, started(c.get()));
		Intent again = shadowOf(c.get()).getNextStartedActivity();
		// The stopped screen starts a new MainActivity with type password, and that new instance
		// shows the re-login dialog.
		assertEquals("password", again.getStringExtra("type"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, again).setup().get();
		dialogOk("登录过期，需要重新登录！");
		assertEquals(LoginActivity.class, started(main));
	}

	@Test
	public void changingTheServerInSettingsOffersToLogOut() throws Exception {
		loggedIn("zhangwei", "123456");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.bar_btn_setting).performClick();
		settle();
		main.findViewById(R.id.set_server_layout).performClick();
		Intent setting = shadowOf(main).getNextStartedActivity();
		assertEquals(SetServerActivity.class.getName(), setting.getComponent().getClassName());
		// A result of 100 from the server setting leads to a dialog asking the user to log in
		// again.
		shadowOf(main).receiveResult(setting, 100, null);
		dialogOk("服务器设置已更改，需要重新登录后生效");
		assertEquals(LoginActivity.class, started(main));
		assertFalse(new SpStorage(app()).getLoginStatus());
	}

	@Test
	public void logOutClearsTheStoredLoginAndReturnsToLogin() throws Exception {
		loggedIn("zhangwei", "123456");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.bar_btn_setting).performClick();
		settle();
		main.findViewById(R.id.exit_layout).performClick();
		dialogOk("确定要退出登录吗？");
		assertEquals(LoginActivity.class, started(main));
		SpStorage sp = new SpStorage(app());
		assertFalse(sp.getLoginStatus());
		// Logging out clears the stored username and password as well as the login flag.
		assertNull(sp.getUsername());
		assertNull(sp.getPassword());
		// The server setting survives the log out.
		assertEquals(server().address(), new ServerDao(app()).getCurrentServer().getAddress());
	}
}
