/*
 * Base for the cache DAOs: each holds the shared database from DatabaseHelper and the current
 * username, and every query filters by that username. The shouldRefresh overloads read the saved
 * time of the first matching row and report the cache stale after ten minutes.
 */
package com.lt.pms.yl.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lt.pms.yl.MyApplication;

/**
 * 写Dao的类都放在这个包下，所有Dao都继承该类
 */
public class BaseDao {

	public SQLiteDatabase mDb;
	public String mUsername;

	public BaseDao(Context context) {
		mDb = DatabaseHelper.getInstance(context);
		// The username is read once, here, so a DAO created before the user changes keeps
		// filtering by the old name.
		mUsername = ((MyApplication) context.getApplicationContext())
				.getUsername();
	}

	public boolean shouldRefresh(String table) {
		Cursor cursor = mDb.rawQuery("select time from " + table
				+ " where username=?", new String[] { mUsername });
		// With no row the value stays "0", so the elapsed time equals the whole clock value and
		// the result is true. For example, a save 5 minutes ago gives 300000 ms and false, while
		// 11 minutes gives 660000 ms and true.
		String timeStr = "0";
		if (cursor.moveToFirst()) {
			timeStr = cursor.getString(0);
		}
		cursor.close();
		long time = Long.parseLong(timeStr);
		long currentTime = System.currentTimeMillis();
		// 每隔10分钟后需要刷新
		return currentTime - time > 10 * 60 * 1000;
	}

	public boolean shouldRefresh(String table, String type) {
		// type is concatenated onto "", so a null type queries for the text "null".
		Cursor cursor = mDb.rawQuery("select time from " + table
				+ " where username=? and type=?", new String[] { mUsername, ""
				+ type });
		String timeStr = "0";
		if (cursor.moveToFirst()) {
			timeStr = cursor.getString(0);
		}
		cursor.close();
		long time = Long.parseLong(timeStr);
		long currentTime = System.currentTimeMillis();
		// 每隔10分钟后需要刷新
		return currentTime - time > 10 * 60 * 1000;
	}

	public boolean shouldRefresh(String table, String id, String type) {
		Cursor cursor = mDb.rawQuery("select time from " + table
				+ " where username=? and id=? and type=?", new String[] {
				mUsername, id, "" + type });
		String timeStr = "0";
		if (cursor.moveToFirst()) {
			timeStr = cursor.getString(0);
		}
		cursor.close();
		long time = Long.parseLong(timeStr);
		long currentTime = System.currentTimeMillis();
		// 每隔10分钟后需要刷新
		return currentTime - time > 10 * 60 * 1000;
	}

}
