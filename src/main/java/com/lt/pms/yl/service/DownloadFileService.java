/*
 * Started service that runs one SingleDownloadTask for each start intent carrying a "url" extra,
 * saving into the application's download path. The task reports back through the listener methods.
 * Each progress update redraws a notification keyed by the URL's hash, and a finish or an error
 * shows a toast, removes that notification and lowers the running count. The service stops itself
 * once that count reaches zero, so several downloads can share one instance.
 */
package com.lt.pms.yl.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.lt.pms.yl.MyApplication;

/**
 * 后台下载附件（或WPS安装包）到下载目录，通知栏显示进度，完成后提示
 */
public class DownloadFileService extends Service implements SingleDownloadTask.DownloadTaskListener {

	private static final String CHANNEL_ID = "download";
	private NotificationManager mManager;
	/**
	 * Number of started tasks not yet finished or failed; stopSelf waits for it to fall to zero.
	 */
	private int mRunning;

	@Override
	public void onCreate() {
		super.onCreate();
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("url") != null) {
			String url = intent.getStringExtra("url");
			String path = ((MyApplication) getApplication()).getDownloadPath();
			SingleDownloadTask task = new SingleDownloadTask(this, url, path, this);
			// 安装包下载完成后自动安装
			task.setAutoInstallApk(url.toLowerCase().endsWith(".apk"));
			// Raised once per started task; done lowers it once per task, whether the task
			// succeeded or failed.
			mRunning++;
			showProgress(task);
			task.execute();
		}
		// The system does not recreate the service to redeliver intents, so downloads cut off when
		// the process dies are dropped.
		return START_NOT_STICKY;
	}

	private void showProgress(SingleDownloadTask task) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(task.getDownloadFileName())
				.setContentText("正在下载 " + task.getDownloadPercent() + "%")
				.setProgress(100, (int) task.getDownloadPercent(), false)
				.setOngoing(true);
		// The notification id is url.hashCode(). Each URL therefore has one notification that
		// later updates replace, and two starts of the same URL share it.
		mManager.notify(task.getUrl().hashCode(), builder.build());
	}

	@Override
	public void updateProgress(SingleDownloadTask task) {
		showProgress(task);
	}

	@Override
	public void finishDownload(SingleDownloadTask task) {
		Toast.makeText(this, task.getDownloadFileName() + "下载完成", Toast.LENGTH_SHORT).show();
		// Set only for URLs ending in ".apk", in any letter case. The installer is launched from a
		// service, which is why the intent needs FLAG_ACTIVITY_NEW_TASK.
		if (task.isAutoInstallApk()) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(task.getDownloadFile()), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		}
		done(task);
	}

	@Override
	public void errorDownload(SingleDownloadTask task, Throwable error) {
		// A DownloadException carrying ERROR_FILE_EXIST is shown as "already exists". Any other
		// error, including other status codes, shows the failure toast.
		boolean exist = error instanceof DownloadException && StatusCode.ERROR_FILE_EXIST.equals(error.getMessage());
		Toast.makeText(this, task.getDownloadFileName() + (exist ? "已存在" : "下载失败"), Toast.LENGTH_SHORT).show();
		done(task);
	}

	private void done(SingleDownloadTask task) {
		mManager.cancel(task.getUrl().hashCode());
		mRunning--;
		if (mRunning == 0) {
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
