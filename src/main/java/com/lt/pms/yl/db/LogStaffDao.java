/*
 * Caches the staff list JSON in the logstaff table per user, with no save time kept.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 人员信息列表
 */
public class LogStaffDao extends BaseDao {

	private final String TABLE = "logstaff";

	public LogStaffDao(Context context) {
		super(context);
	}

	public void saveData(String json) {
		ContentValues cv = new ContentValues();
		cv.put("username", mUsername);
		cv.put("json", json);
		// Adds a row without clearing older ones, so getData returns the first matching row the
		// query yields; delete clears every row for the user.
		mDb.insert(TABLE, null, cv);
	}

	public String getData() {
		Cursor cursor = mDb.rawQuery("select json from " + TABLE
				+ " where username=?", new String[] { mUsername });
		String json = null;
		if (cursor.moveToFirst()) {
			json = cursor.getString(cursor.getColumnIndex("json"));
		}
		cursor.close();
		return json;
	}

	public void delete() {
		mDb.delete(TABLE, "username=?", new String[] { mUsername });
	}
}
