/*
 * Caches the work list as one JSON string per user in the work table, stamped with
 * System.currentTimeMillis at insert.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lt.pms.yl.model.BaseDaoData;

public class WorkDao extends BaseDao {

	private final String TABLE = "work";

	public WorkDao(Context context) {
		super(context);
	}

	public void saveData(String json) {
		ContentValues cv = new ContentValues();
		cv.put("username", mUsername);
		cv.put("json", json);
		cv.put("time", System.currentTimeMillis());
		mDb.insert(TABLE, null, cv);
	}

	public BaseDaoData getData() {
		// Takes the first row for the user, giving the json and the stored millis as text, or null
		// when the user has no row yet. delete removes every row for the user, so a save after it
		// leaves exactly one row.
		Cursor cursor = mDb.rawQuery("select * from " + TABLE + " where " + "username=?", new String[] { mUsername });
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
