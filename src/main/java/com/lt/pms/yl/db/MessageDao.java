/*
 * Caches the group message list JSON per user in the message table, timestamping each save so that
 * shouldRefresh can apply BaseDao's ten-minute rule to the first stored row.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lt.pms.yl.model.BaseDaoData;

/**
 * 群消息列表
 */
public class MessageDao extends BaseDao {

	private final String TABLE = "message";

	public MessageDao(Context context) {
		super(context);
	}

	public void saveData(String json) {
		ContentValues cv = new ContentValues();
		cv.put("username", mUsername);
		cv.put("json", json);
		// Milliseconds since the epoch, stored in a text column and parsed back by
		// BaseDao.shouldRefresh.
		cv.put("time", System.currentTimeMillis());
		mDb.insert(TABLE, null, cv);
	}

	public BaseDaoData getData() {
		Cursor cursor = mDb.rawQuery("select * from " + TABLE
				+ " where username=?", new String[] { mUsername });
		// Stays null when the user has nothing cached.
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

	public void delete() {
		mDb.delete(TABLE, "username=?", new String[] { mUsername });
	}

	public boolean shouldRefresh() {
		return shouldRefresh(TABLE);
	}

}
