/*
 * Caches navigation JSON in the navigation table keyed by user and id, without a save time.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 导航信息列表
 */
public class NavigationDao extends BaseDao {

	private final String TABLE = "navigation";

	public NavigationDao(Context context) {
		super(context);
	}

	/**
	 * Inserts even if this id is already cached; deleteById removes every row for the user and id.
	 */
	public void saveData(String json, String id) {
		ContentValues cv = new ContentValues();
		cv.put("username", mUsername);
		cv.put("json", json);
		cv.put("id", id);
		mDb.insert(TABLE, null, cv);
	}

	public String getDataById(String id) {
		Cursor cursor = mDb.rawQuery("select json from " + TABLE
				+ " where username=? and id=?", new String[] { mUsername, id });
		// Stays null when no row matches.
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
