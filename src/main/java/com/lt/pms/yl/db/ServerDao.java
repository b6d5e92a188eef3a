/*
 * Stores the servers the app can connect to, keyed by an integer id and shared by all users
 * because no user name is written. One row carries current=1: setCurrentById moves that flag, and
 * getCurrentServer reads it. When no row is flagged, getCurrentServer falls back to the server
 * with id 0 and flags that one.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lt.pms.yl.model.Server;

import java.util.ArrayList;

public class ServerDao extends BaseDao {

	private final String TABLE = "server";

	public ServerDao(Context context) {
		super(context);
	}

	/**
	 * Upserts by id: an existing row gets its name and address replaced, and its current flag is
	 * left as it was.
	 */
	public void saveData(String name, String address, int id) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("address", address);
		cv.put("id", id);
		if (exist(id)) {
			mDb.update(TABLE, cv, "id=?", new String[] { id + "" });
		} else {
			mDb.insert(TABLE, null, cv);
		}
	}

	/**
	 * Same upsert, but it also writes current directly without clearing the flag on other rows.
	 */
	public void saveData(String name, String address, int id, int current) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("address", address);
		cv.put("id", id);
		cv.put("current", current);
		if (exist(id)) {
			mDb.update(TABLE, cv, "id=?", new String[] { id + "" });
		} else {
			mDb.insert(TABLE, null, cv);
		}
	}

	public boolean exist(int id) {
		String sql = "select * from " + TABLE + " where id=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { id + "" });
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public void setCurrentById(int id) {
		// Clearing every row first leaves only the rows with this id flagged. If the id matches no
		// row, none is current afterwards, and the next getCurrentServer falls back to id 0.
		String sql = "update " + TABLE + " set current=0";
		mDb.execSQL(sql);
		ContentValues cv = new ContentValues();
		cv.put("current", 1);
		mDb.update(TABLE, cv, "id=?", new String[] { id + "" });
	}

	public Server getCurrentServer() {
		String sql = "select * from " + TABLE + " where current=1";
		Cursor cursor = mDb.rawQuery(sql, null);
		// Returned even when no row is found, so callers get an empty Server rather than null.
		Server server = new Server();
		if (cursor.moveToFirst()) {
			server.setName(cursor.getString(cursor.getColumnIndex("name")));
			server.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			server.setId(cursor.getInt(cursor.getColumnIndex("id")));
		} else {
			// 选择默认服务器
			cursor.close();
			// Fallback: with no current row, server 0 is chosen and saved as current, so later
			// calls find it directly.
			sql = "select * from " + TABLE + " where id=0";
			cursor = mDb.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				sql = "update " + TABLE + " set current=1 where id=0";
				mDb.execSQL(sql);
				server.setName(cursor.getString(cursor.getColumnIndex("name")));
				server.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				server.setId(cursor.getInt(cursor.getColumnIndex("id")));
			}
		}
		cursor.close();
		return server;
	}

	public ArrayList<Server> getData() {
		String sql = "select * from " + TABLE;
		Cursor cursor = mDb.rawQuery(sql, null);
		ArrayList<Server> data = new ArrayList<Server>();
		while (cursor.moveToNext()) {
			Server s = new Server();
			s.setId(cursor.getInt(cursor.getColumnIndex("id")));
			s.setName(cursor.getString(cursor.getColumnIndex("name")));
			s.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			s.setCurrent(cursor.getInt(cursor.getColumnIndex("current")));
			data.add(s);
		}
		cursor.close();
		return data;
	}
}
