/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (a push service that needs its own
 * servers; not served by any registry). Own code written from the app's callers, not the real SDK.
 *
 * - setDebugMode/init/setLatestNotificationNumber do nothing.
 * - stopPush/resumePush/isPushStopped keep a "stopped" flag in SharedPreferences ("jpush_stub").
 * - clearAllNotifications cancels all of the app's notifications.
 * - setAlias answers like a working service: callback gotResult(0, alias, null), posted on the main looper.
 *
 * Delivering a push in a test or run: there is no push server. Send the broadcast the SDK would send:
 *   Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);   // or ACTION_NOTIFICATION_OPENED
 *   i.addCategory("com.lt.pms.yl");
 *   i.setPackage("com.lt.pms.yl");
 *   i.putExtra(JPushInterface.EXTRA_TITLE, "title");
 *   i.putExtra(JPushInterface.EXTRA_MESSAGE, "content");
 *   i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"1\",\"type\":\"notice\",\"date\":\"2016-01-01 10:00\"}");
 *   context.sendBroadcast(i);
 * "type" is one of sign, mail, notice, message, article. From a shell:
 *   adb shell am broadcast -a cn.jpush.android.intent.MESSAGE_RECEIVED -c com.lt.pms.yl -p com.lt.pms.yl
 *     --es cn.jpush.android.TITLE t --es cn.jpush.android.MESSAGE m --es cn.jpush.android.EXTRA '{...}'
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREFS = "jpush_stub";
	private static final String KEY_STOPPED = "stopped";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setLatestNotificationNumber(Context context, int max) {
	}

	public static void stopPush(Context context) {
		setStopped(context, true);
	}

	public static void resumePush(Context context) {
		setStopped(context, false);
	}

	public static boolean isPushStopped(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_STOPPED, false);
	}

	public static void clearAllNotifications(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, null);
			}
		});
	}

	private static void setStopped(Context context, boolean stopped) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, stopped).commit();
	}
}
