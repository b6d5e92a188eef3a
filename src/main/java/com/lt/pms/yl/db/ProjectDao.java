/*
 * Caches JSON payloads in the project table, keyed by the inherited user name and a type string,
 * with each row stamped with the insert time in milliseconds.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lt.pms.yl.model.BaseDaoData;

public class ProjectDao extends BaseDao {

	private final String TABLE = "project";

	public ProjectDao(Context context) {
		super(context);
	}

	public void saveData(String json, String type) {
		ContentValues cv = new ContentValues();
		cv.put("username", mUsername);
		cv.put("json", json);
		cv.put("type", type);
		cv.put("time", System.currentTimeMillis());
		mDb.insert(TABLE, null, cv);
	}

	public BaseDaoData getDataByType(String type) {
		// Only the first matching row is read, so any later rows for the same user and type are
		// ignored. The time comes back as the text form of the stored long.
		Cursor cursor = mDb.rawQuery("select * from " + TABLE + " where " + "username=? and type=?", new String[] { mUsername, type });
		BaseDaoData bdd = null;
		if (cursor.moveToFirst()) {
			bdd = new BaseDaoData();
			String json = cursor.getString(cursor.getColumnIndex("json"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			bdd.setJson(json);
			bdd.setTime(time);
		}
		cursor.close();
		// Null when no row matches the user and type.
		return bdd;
	}

	@Override
	public boolean shouldRefresh(String type) {
		return super.shouldRefresh(TABLE, type);
	}

	public void deleteByType(String type) {
		mDb.delete(TABLE, "username=? and type=?", new String[] { mUsername, "" + type });
	}

}
