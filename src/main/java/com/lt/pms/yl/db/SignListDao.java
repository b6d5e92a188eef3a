/*
 * Caches the sign list as a JSON string per user in sign_list, with the insert time in
 * milliseconds. It is read back as BaseDaoData, or as null when nothing is cached.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lt.pms.yl.model.BaseDaoData;

public class SignListDao extends BaseDao {

	private final String TABLE = "sign_list";

	public SignListDao(Context context) {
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
		// Only the first row for the user is read. delete clears all of that user's rows, and
		// shouldRefresh hands the table name to the inherited check.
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
