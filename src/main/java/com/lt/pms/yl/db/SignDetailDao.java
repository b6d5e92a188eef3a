/*
 * Caches one JSON string per user and string id in sign_detail. getDataById returns the stored
 * json or null, deleteById removes it, and shouldRefresh passes the table name to the inherited
 * check.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SignDetailDao extends BaseDao {

	private final String TABLE = "sign_detail";

	public SignDetailDao(Context context) {
		super(context);
	}

	public void saveData(String json, String id) {
		ContentValues cv = new ContentValues();
		cv.put("username", mUsername);
		cv.put("json", json);
		cv.put("id", id);
		// Each call adds a row, and reads return only the first row for the user and id.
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

	public boolean shouldRefresh() {
		return shouldRefresh(TABLE);
	}
}
