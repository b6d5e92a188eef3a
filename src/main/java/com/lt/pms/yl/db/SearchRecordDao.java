/*
 * Keeps a per-user search history in search_record, one row per name and integer type. saveData
 * checks exist first, so the same name is stored once per user and type, and getData lists the
 * titles newest first.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lt.pms.yl.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordDao extends BaseDao {

	private final String TABLE = "search_record";

	public SearchRecordDao(Context context) {
		super(context);
	}

	public void saveData(String name, int type) {
		if (!exist(name, type)) {
			ContentValues cv = new ContentValues();
			cv.put("username", mUsername);
			cv.put("name", name);
			cv.put("type", type);
			mDb.insert(TABLE, null, cv);
		}
	}

	public boolean exist(String name, int type) {
		String sql = "select * from " + TABLE + " where name=? and username=? and type=?";
		// The type is bound as its decimal text, so 2 becomes "2", the same way the other queries
		// bind it.
		Cursor cursor = mDb.rawQuery(sql, new String[] { name, mUsername, type + "" });
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public List<SearchResult> getData(int type) {
		// Ordering by _id descending puts the latest insert first. Each row becomes a SearchResult
		// holding only the name as its title, and an empty list, never null, comes back when
		// nothing matches.
		Cursor cursor = mDb.rawQuery("select * from " + TABLE + " where " + "username=? and type=? ORDER BY _id DESC", new String[] { mUsername, type + "" });
		List<SearchResult> list = new ArrayList<SearchResult>();
		while (cursor.moveToNext()) {
			SearchResult s = new SearchResult();
			s.setTitle(cursor.getString(cursor.getColumnIndex("name")));
			list.add(s);
		}
		cursor.close();
		return list;
	}

	public void delete(int type) {
		mDb.delete(TABLE, "username=? and type=?", new String[] { mUsername, "" + type });
	}
}
