/*
 * Sets up app-wide state when the process starts and holds it for every activity. onCreate builds
 * the preference storage, starts push notifications, then calls initPath, which builds absolute
 * image and download folders under external storage (or the internal cache directory when none is
 * mounted) and creates them. The server address is normalised and written to SpStorage, and
 * getCurrentAddress reads it back from there rather than from the field. The remaining fields are
 * plain session values that activities set and read: username, chatting user, activity-finished
 * flags and screen width.
 */
package com.lt.pms.yl;

import android.app.Application;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.lt.pms.yl.storage.SpStorage;

import java.io.File;

public class MyApplication extends Application {

	/**
	 * Created in onCreate; setCurrentAddress and getCurrentAddress dereference it, so they only
	 * work after the application's onCreate has run.
	 */
	private SpStorage mSp;

	/**
	 * These hold relative suffixes until initPath runs; afterwards each holds an absolute path.
	 */
	private String rootPath = "/examplecorp/ltpms";
	private String imagePath = "/image";

	private String downloadPath = "/download";

	private String mUsername;
	private String mCurrentAddress;

	private boolean isMessageActivityFinished = true;
	private boolean isMainActivityFinished = true;
	//当前聊天的用户ID
	private String mChattingUserId;
	
	private int mScreenWidth;

	@Override
	public void onCreate() {
		super.onCreate();
		if (mSp == null) {
			mSp = new SpStorage(MyApplication.this);
		}
		//推送
		JPushInterface.setDebugMode(false);//关闭Debug模式
		JPushInterface.init(this);
		// Caps the number of push notifications kept in the notification tray at five.
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 5);
		initPath();
	}

	public void initPath() {
		String root;
		// External storage is used only when it is mounted read-write; otherwise the app-private
		// cache directory is the root.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = Environment.getExternalStorageDirectory().getPath();
		} else {
			root = getCacheDir().getPath();
		}
		// Resetting the suffixes first means a second call does not stack the root onto an already
		// absolute path. For example, a root of "/sdcard" gives imagePath "/sdcard" + the root
		// suffix + "/image".
		rootPath = "/examplecorp/ltpms";
		imagePath = "/image";
		downloadPath = "/download";
		rootPath = root + rootPath;
		imagePath = rootPath + imagePath;
		downloadPath = rootPath + downloadPath;

		// mkdirs also creates the missing parent folders, so rootPath itself needs no separate
		// call.
		File dir = new File(imagePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		dir = new File(downloadPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setCurrentAddress(String address) {
		if (!address.startsWith("http://") && !address.startsWith("https://")) {
			address = "http://" + address;
		}
		if (!address.endsWith("/")) {
			address += "/mobile/app.aspx";
		} else {
			address += "mobile/app.aspx";
		}
		mCurrentAddress = address;

		mSp.saveCurrentAddress(mCurrentAddress);
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getUsername() {
		return mUsername;
	}

	/**
	 * Returns the value held by SpStorage, not mCurrentAddress, so the field is only ever written.
	 */
	public String getCurrentAddress() {
		return mSp.getCurrentAddress();
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public String getChattingUserId() {
		return mChattingUserId;
	}

	public void setChattingUserId(String mChattingUserId) {
		this.mChattingUserId = mChattingUserId;
	}
	
	public boolean isMessageActivityFinished() {
		return isMessageActivityFinished;
	}

	public void setMessageActivityFinished(boolean isMessageActivityFinished) {
		this.isMessageActivityFinished = isMessageActivityFinished;
	}

	public boolean isMainActivityFinished() {
		return isMainActivityFinished;
	}

	public void setMainActivityFinished(boolean isMainActivityFinished) {
		this.isMainActivityFinished = isMainActivityFinished;
	}
	
	public int getScreenWidth() {
		return mScreenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.mScreenWidth = screenWidth;
	}
}
