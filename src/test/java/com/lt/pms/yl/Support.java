package com.lt.pms.yl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.util.VolleyTool;
import com.google.gson.JsonObject;
import com.lt.pms.yl.activity.MainActivity;
import com.lt.pms.yl.db.ServerDao;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.CryptoSym;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Test support: one stand-in server for the run, the app pointed at it, and waiting on the main looper. */
public final class Support {

	private static StandInServer server;

	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = StandInServer.start(0);
		}
		return server;
	}

	/** A new server with the seed's data, for tests that change data. */
	public static synchronized StandInServer freshServer() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = StandInServer.start(0);
		return server;
	}

	/** Points the app's server setting at the stand-in, as SetServerActivity and the login screen do. */
	public static void useStandIn() throws Exception {
		ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());
		dao.saveData("本机", server().address(), 0);
		dao.setCurrentById(0);
		app().setCurrentAddress(server().address());
	}

	/** The item of a server list with that id, or null. */
	public static JsonObject item(String list, String id) throws Exception {
		return server().data().find(list, "id", id);
	}

	/** Stores a login as LoginActivity does after the server accepted it. */
	public static void loggedIn(String username, String password) throws Exception {
		useStandIn();
		SpStorage sp = new SpStorage(app());
		sp.saveUsername(username);
		sp.savePassword(CryptoSym.Encrypt(password));
		sp.saveUserId(server().data().find("users", "username", username).get("userid").getAsString());
		sp.saveLoginStatus(true);
		app().setUsername(username);
	}

	/** Cancels the requests still under way: an answer that came after its test ended would reach the next test's start. */
	public static void cancelRequests() {
		VolleyTool.getInstance(app()).getRequestQueue().cancelAll(request -> true);
	}

	public static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (answers from the server arrive on real threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the list has a row at position: a pull list's adapter also counts its header and its loading footer. */
	public static void waitForRow(final AdapterView<?> list, final int position) throws Exception {
		waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0) > position);
	}

	/** Lets the pending requests finish: idles the main looper for a moment. */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** The activity that the given one started last, created and shown. */
	public static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) {
			throw new AssertionError("no activity started");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(cls, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a home screen button and shows the screen it opens. */
	public static Activity home(int position) {
		MainActivity main = start(MainActivity.class, null);
		((GridView) main.findViewById(R.id.home_grid)).performItemClick(null, position, position);
		return next(main);
	}

	/** The inner ListView of the screen's pull-to-refresh list. */
	public static ListView pullList(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.base_pull_list)).getRefreshableView();
	}

	/** The rows' texts, one string per row. */
	public static String rows(ListView lv) {
		shadowOf(lv).populateItems();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			sb.append(texts(lv.getChildAt(i))).append('\n');
		}
		return sb.toString();
	}

	/** Hands the result the child set to the parent that started it. */
	public static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The HTML the screen's web view was given, once it has some. */
	public static String html(Activity a) throws Exception {
		WebView web = a.findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Waits for the app's dialog (DialogUtil), checks that it shows the text and clicks its OK button. */
	public static void dialogOk(String content) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		if (!texts(d).contains(content)) {
			throw new AssertionError("dialog shows " + texts(d));
		}
		d.findViewById(R.id.dialog_ok_button).performClick();
	}

	/** The visible texts of a view tree, joined with '|'. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
