/*
 * Handles JPush broadcasts. parse builds a PushMessage from the intent, taking id, type and date
 * from the EXTRA_EXTRA JSON and the title and content from the title and message extras.
 * getDetailIntent maps the type to a detail activity, and a push of unknown type is ignored. An
 * opened notification starts that activity. A received custom message first refreshes the chat,
 * the message list or the home counts by broadcast, then posts a notification that opens the same
 * detail screen.
 */
package com.lt.pms.yl.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.activity.MailDetailActivity;
import com.lt.pms.yl.activity.MessageDetailActivity;
import com.lt.pms.yl.activity.NoticeDetailActivity;
import com.lt.pms.yl.activity.SignDetailActivity;
import com.lt.pms.yl.fragment.HomeFragment;
import com.lt.pms.yl.fragment.MessageFragment;
import com.lt.pms.yl.model.PushMessage;
import com.lt.pms.yl.module.article.ArticleDetailActivity;
import com.lt.pms.yl.storage.SpStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送：自定义消息到达时更新聊天或列表并发通知，点开通知时打开对应的详情
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "push";

	@Override
	public void onReceive(Context context, Intent intent) {
		MyApplication app = (MyApplication) context.getApplicationContext();
		// 推送直接启动进程时LoadingActivity没有运行
		if (app.getUsername() == null) {
			app.setUsername(new SpStorage(context).getUsername());
			app.setScreenWidth(context.getResources().getDisplayMetrics().widthPixels);
		}

		PushMessage pm = parse(intent);
		Intent detail = getDetailIntent(context, pm);
		if (detail == null) {
			return;
		}
		// Only these two actions are handled. Any other action does nothing beyond the username
		// setup.
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			context.startActivity(detail);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			if ("message".equals(pm.getType())) {
				// For "message" pushes, the id is compared with the user currently open in chat.
				if (pm.getId().equals(app.getChattingUserId())) {
					// 正在和此人聊天，直接加到聊天记录
					Intent update = new Intent(MessageDetailActivity.UPDATE_CHATTING_RECORD);
					update.putExtra("data", pm);
					context.sendBroadcast(update);
					// This return skips both the message-list update and the notification for the
					// conversation already on screen.
					return;
				}
				Intent update = new Intent(MessageFragment.UPDATE_MSG_LIST);
				update.putExtra("data", pm);
				context.sendBroadcast(update);
			} else {
				// Any other known type only asks the home screen to refresh its counts.
				context.sendBroadcast(new Intent(HomeFragment.UPDATE_COUNT_RECEIVER));
			}
			notify(context, pm, detail);
		}
	}

	private PushMessage parse(Intent intent) {
		String id = null, type = null, date = null;
		// If the extra JSON is missing or malformed, id, type and date stay null. A null type
		// makes getDetailIntent return null, so the broadcast is ignored. A present but missing
		// key becomes an empty string through optString.
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (extra != null) {
			try {
				JSONObject json = new JSONObject(extra);
				id = json.optString("id");
				type = json.optString("type");
				date = json.optString("date");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new PushMessage(id, intent.getStringExtra(JPushInterface.EXTRA_TITLE),
				intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), date, type);
	}

	/**
	 * 按消息类型打开的详情界面，未知类型为null
	 */
	private Intent getDetailIntent(Context context, PushMessage pm) {
		Class<?> cls;
		if ("sign".equals(pm.getType())) {
			cls = SignDetailActivity.class;
		} else if ("mail".equals(pm.getType())) {
			cls = MailDetailActivity.class;
		} else if ("notice".equals(pm.getType())) {
			cls = NoticeDetailActivity.class;
		} else if ("message".equals(pm.getType())) {
			cls = MessageDetailActivity.class;
		} else if ("article".equals(pm.getType())) {
			cls = ArticleDetailActivity.class;
		} else {
			return null;
		}
		Intent intent = new Intent(context, cls);
		// "from"="push" and the whole PushMessage reach the detail screen as extras.
		// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
		intent.putExtra("from", "push");
		intent.putExtra("data", pm);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private void notify(Context context, PushMessage pm, Intent detail) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists leaves it as it is, so doing this on every
			// notification does no harm.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息推送", NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The id hashes type plus id, e.g. "mail" and "12" give "mail12".hashCode(). Repeats for
		// the same item replace one notification, and the distinct request codes keep the
		// PendingIntents of different items apart.
		int id = (pm.getType() + pm.getId()).hashCode();
		// FLAG_UPDATE_CURRENT refreshes the extras of an earlier PendingIntent with the same code.
		// FLAG_IMMUTABLE stops the sender from filling in or changing the intent.
		PendingIntent pi = PendingIntent.getActivity(context, id, detail,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(pm.getTitle())
				.setContentText(pm.getContent())
				.setContentIntent(pi)
				.setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
