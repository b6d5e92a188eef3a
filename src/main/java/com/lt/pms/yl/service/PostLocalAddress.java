/*
 * Service that subscribes to every enabled location provider and reports the phone's position to
 * the server. A repeating Handler task posts the latest location every five minutes, starting as
 * soon as the service is created, and the first fix from onLocationChanged is also posted at once.
 * Each report is a GET carrying the stored username and password, method "postLocation", lng and
 * lat. The request is tagged so that onDestroy can cancel any pending ones.
 */
package com.lt.pms.yl.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.util.VolleyHttpCallback;
import com.android.volley.util.VolleyTool;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.utils.HttpUtil;

import java.util.HashMap;

/**
 * 上报位置：运行期间每隔几分钟把手机的位置发给服务器
 */
public class PostLocalAddress extends Service implements LocationListener {

	private static final String TAG = PostLocalAddress.class.getSimpleName();
	/**
	 * 5 × 60 × 1000 = 300000 ms. This is both the minimum update time asked of each provider and
	 * the delay between reports.
	 */
	private static final long INTERVAL = 5 * 60 * 1000;

	private LocationManager mManager;
	private Location mLocation;
	private final Handler mHandler = new Handler();
	/**
	 * Reschedules itself after every run, so it repeats until onDestroy removes it.
	 */
	private final Runnable mPostTask = new Runnable() {

		@Override
		public void run() {
			postLocation();
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : mManager.getProviders(true)) {
				// A minimum distance of 0 means updates are limited by time only.
				mManager.requestLocationUpdates(provider, INTERVAL, 0, this);
			}
		} catch (SecurityException e) {
			// 没有定位权限
			e.printStackTrace();
		}
		mHandler.post(mPostTask);
	}

	private void postLocation() {
		Location location = mLocation;
		try {
			// Before any fix has arrived, this falls back to the last known location of the first
			// enabled provider that has one.
			for (String provider : mManager.getProviders(true)) {
				if (location == null) {
					location = mManager.getLastKnownLocation(provider);
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// With no location at all, nothing is sent, and the next attempt comes one interval later.
		if (location == null) {
			return;
		}
		SpStorage sp = new SpStorage(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", sp.getUsername());
		params.put("password", sp.getPassword());
		params.put("method", "postLocation");
		params.put("lng", "" + location.getLongitude());
		params.put("lat", "" + location.getLatitude());
		HttpUtil.get(this, ((MyApplication) getApplication()).getCurrentAddress(), params, TAG, false, new VolleyHttpCallback());
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix triggers an immediate post. Later fixes just replace mLocation for
		// the next scheduled run.
		boolean first = mLocation == null;
		mLocation = location;
		// 第一次定位到时立即上报，之后按间隔上报
		if (first) {
			postLocation();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the schedule, the location updates and any queued report requests, so nothing is
		// posted after the service is gone.
		mHandler.removeCallbacks(mPostTask);
		mManager.removeUpdates(this);
		VolleyTool.getInstance(this).getRequestQueue().cancelAll(TAG);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
