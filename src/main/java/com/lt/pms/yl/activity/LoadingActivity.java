/*
 * Shows the splash layout for one second and then decides where the user goes. onCreate stores the
 * screen width in the application object, clears all push notifications and posts one delayed
 * message. The handler then sends the user to the login screen if the password-changed flag is set
 * or no login status is stored. Otherwise it restores the current server address and username into
 * the application, resumes push if it was stopped, and opens the main screen.
 */
package com.lt.pms.yl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.db.ServerDao;
import com.lt.pms.yl.model.Server;
import com.lt.pms.yl.storage.SpStorage;

@SuppressLint("HandlerLeak")
public class LoadingActivity extends Activity{
	
	/**
	 * Any message triggers the routing. The only one sent is the delayed message from onCreate.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SpStorage sp = new SpStorage(getApplicationContext());
			boolean isPasswordModify = sp.isPasswordModify();
			if(isPasswordModify){
				// The flag is cleared before leaving, so the forced login happens only once after
				// a password change.
				sp.setPasswordModify(false);
				startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
				finish();
			}else{
				//获取登录状态
				boolean login = sp.getLoginStatus();
				if(login){
					ServerDao dao = new ServerDao(LoadingActivity.this);
					Server server = dao.getCurrentServer();
					//存储服务器地址和用户名
					((MyApplication)getApplication()).setCurrentAddress(server.getAddress());
					((MyApplication)getApplication()).setUsername(sp.getUsername());
					//推送
					if(JPushInterface.isPushStopped(LoadingActivity.this)){
						JPushInterface.resumePush(LoadingActivity.this);
					}
					startActivity(new Intent(LoadingActivity.this, MainActivity.class));
				}else{
					startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
				}
				// Finishing keeps the splash off the back stack whichever screen was opened.
				finish();
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		//获取屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        int width = metric.widthPixels;
        ((MyApplication)getApplication()).setScreenWidth(width);
		JPushInterface.clearAllNotifications(this);
		handler.sendEmptyMessageDelayed(1, 1000);
	}
	/**
	 * The empty override swallows the back key, so the splash cannot be closed before the handler
	 * routes.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
