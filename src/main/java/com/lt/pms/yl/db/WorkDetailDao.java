/*
 * Caches a JSON string per user and string id in work_detail, with no timestamp. getDataById
 * returns the first matching json or null, and deleteById removes all rows for that user and id.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class WorkDetailDao extends BaseDao {

	private final String TABLE = "work_detail";

	public WorkDetailDao(Context context) {
		super(context);
	}

	/**
	 * Inserts unconditionally, so repeated saves for one id add more rows.
	 */
	public void saveData(String json, String id) {
		ContentValues cv = new ContentValues();
		cv.put("username", mUsername);
		cv.put("json", json);
		cv.put("id", id);
		mDb.insert(TABLE, null, cv);
	}

	public String getDataById(String id) {
		Cursor cursor = mDb.rawQuery("select json from " + TABLE + " where " + "username=? and id=?", new String[] { mUsername, id });
		String json = null;
		if (cursor.moveToFirst()) {
			json = cursor.getString(cursor.getColumnIndex("json"));
		}
		cursor.close();
		return json;
	}

	public void deleteById(String id) {
		mDb.delete(TABLE, "username=? and id=?", new String[] { mUsername, id });
	}
}
