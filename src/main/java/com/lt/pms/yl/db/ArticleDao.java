/*
 * Caches the article list JSON per logged-in user in the article table, stamping each save with
 * the current time so that shouldRefresh can apply BaseDao's ten-minute rule.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lt.pms.yl.model.BaseDaoData;

/**
 * 文档信息列表
 */
public class ArticleDao extends BaseDao {

	private final String TABLE = "article";

	public ArticleDao(Context context) {
		super(context);
	}

	/**
	 * Inserts without removing older rows for the user, so getData sees whichever matching row the
	 * query returns first unless delete ran before.
	 */
	public void saveData(String json) {
		ContentValues cv = new ContentValues();
		cv.put("username", mUsername);
		cv.put("json", json);
		cv.put("time", System.currentTimeMillis());
		mDb.insert(TABLE, null, cv);
	}

	public BaseDaoData getData() {
		Cursor cursor = mDb.rawQuery("select * from " + TABLE
				+ " where username=?", new String[] { mUsername });
		// Stays null when the user has no cached row.
		BaseDaoData bdd = null;
		if (cursor.moveToFirst()) {
			bdd = new BaseDaoData();
			String json = cursor.getString(cursor.getColumnIndex("json"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			bdd.setJson(json);
			bdd.setTime(time);
		}
		cursor.close();
		return bdd;
	}

	public boolean shouldRefresh() {
		return shouldRefresh(TABLE);
	}

	public void delete() {
		mDb.delete(TABLE, "username=?", new String[] { mUsername });
	}
}
