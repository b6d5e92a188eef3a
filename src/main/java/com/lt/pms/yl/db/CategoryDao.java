/*
 * Caches category JSON in the category table keyed by user, id and type, with each save
 * timestamped so that shouldRefresh can apply BaseDao's ten-minute rule; getData and delete use
 * the same three keys.
 */
package com.lt.pms.yl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lt.pms.yl.model.BaseDaoData;

/**
 * 工作，日志，数据统计，设置 栏目
 */
public class CategoryDao extends BaseDao {

	private final String TABLE = "category";

	public CategoryDao(Context context) {
		super(context);
	}

	/**
	 * 保存栏目数据
	 * 
	 * @param id
	 *            工作，日志等不同的id标识
	 * @param type
	 *            工作，日志等不同类型的区分
	 * @param json
	 *            栏目数据
	 */
	public void saveData(String id, String type, String json) {
		ContentValues cv = new ContentValues();
		cv.put("username", mUsername);
		cv.put("id", id);
		cv.put("type", type);
		cv.put("json", json);
		// Stored as milliseconds; BaseDao.shouldRefresh parses the value back with Long.parseLong.
		long time = System.currentTimeMillis();
		cv.put("time", time);
		// Adds a row even when one already exists for the same id and type; delete(id, type)
		// removes all of them.
		mDb.insert(TABLE, null, cv);
	}

	/**
	 * 获取栏目数据
	 * 
	 * @param id
	 *            工作，日志等不同的id标识
	 * @param type
	 *            工作，日志等不同类型的区分
	 */
	public BaseDaoData getData(String id, String type) {
		Cursor cursor = mDb.rawQuery("select * from " + TABLE
				+ " where id=? and type=? and username=?", new String[] { id,
				type, mUsername });
		// Stays null when no row matches all three keys.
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

	/**
	 * 是否需要刷新
	 * 
	 * @param id
	 *            工作，日志等不同的id标识
	 * @param type
	 *            工作，日志等不同类型的区分
	 * @return 若需要刷新，则为true，否则为false
	 */
	@Override
	public boolean shouldRefresh(String id, String type) {
		// Overrides BaseDao's two-argument form, whose parameters are table and type, and routes
		// to the three-argument form with this table so that both id and type filter the query.
		return super.shouldRefresh(TABLE, id, type);
	}

	/**
	 * 删除特定id和type的数据
	 * 
	 * @param id
	 *            工作，日志等不同的id标识
	 * @param type
	 *            工作，日志等不同类型的区分
	 */
	public void delete(String id, String type) {
		mDb.delete(TABLE, "id=? and type=? and username=?", new String[] { id,
				type, mUsername });
	}
}
