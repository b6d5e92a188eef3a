/*
 * Opens one process-wide SQLite database, bldj.db, and hands the same writable handle to every DAO
 * through getInstance. onCreate builds all the cache tables on first open; most tables key rows by
 * username, and some add an id, a type or a save time. delete wipes the cached data of every table
 * except server.
 */
package com.lt.pms.yl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库类，一个项目只需要这么一个
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "bldj.db";
    private static final int DB_VERSION = 100;
    /**
     * Declared volatile so that a thread seeing a non-null handle also sees it fully built, which
     * the unlocked first check in getInstance relies on.
     */
    private static volatile SQLiteDatabase mDb = null;

    /**
     * Uses double-checked locking: the outer check skips the lock once the handle exists, and the
     * inner check stops two threads that both saw null from each opening the database.
     */
    public static SQLiteDatabase getInstance(Context context) {
    	if (mDb == null) {
    		synchronized (SQLiteOpenHelper.class) {
    			if (mDb == null) {
    				// getWritableDatabase creates the file and runs onCreate on first use; the
    				// handle is then kept for the life of the process.
    				mDb = new DatabaseHelper(context).getWritableDatabase();
				}
    		}
    	}
        return mDb;
    }

    public DatabaseHelper(final Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    public DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        String sql;
        // 服务器信息
        sql = "create table server(id integer, name text, address text, current integer NOT NULL DEFAULT 0)";
        // Unlike the tables below, server has no username column, and its current flag defaults to
        // 0.
        db.execSQL(sql);
        // 项目信息
        sql = "create table project(username text, json text, time text, type integer NOT NULL DEFAULT 1)";
        db.execSQL(sql);
        // 导航信息
        sql = "create table navigation(username text, id text, json text)";
        db.execSQL(sql);
        // 签字回执信息
        sql = "create table sign_list(username text, json text, time text)";
        db.execSQL(sql);
        sql = "create table sign_detail(username text, id text, json text)";
        db.execSQL(sql);
        // 文档信息
        sql = "create table article(username text, json text, time text)";
        db.execSQL(sql);
        // 任务信息
        sql = "create table work(username text, json text, time text)";
        db.execSQL(sql);
        // 公告信息
        sql = "create table notice(username text, json text, time text)";
        db.execSQL(sql);
        // 群信息
        sql = "create table message(username text, json text, time text)";
        db.execSQL(sql);
        // 员工信息
        sql = "create table logstaff(username text, json text)";
        db.execSQL(sql);
        // 图表信息
        sql = "create table chart(username text, json text)";
        db.execSQL(sql);
        // 分类信息，工作，日志
        sql = "create table category(username text, json text, time text, id text, type integer NOT NULL DEFAULT 1)";
        // category keeps time as text holding milliseconds and type as an integer; CategoryDao
        // binds type as a string, which SQLite converts by the column's integer affinity before
        // comparing.
        db.execSQL(sql);
        // 公告详情信息
        sql = "create table notice_detail(username text, json text, id text)";
        db.execSQL(sql);
        // 数据详情信息
        sql = "create table data_detail(username text, json text, id text)";
        db.execSQL(sql);
        // 任务（所有类别）详情信息
        sql = "create table work_detail(username text, json text, id text)";
        db.execSQL(sql);
        // 文档（所有类别）详情信息
        sql = "create table article_detail(username text, json text, id text)";
        db.execSQL(sql);
        // 搜索记录
        sql = "create table search_record(_id integer primary key autoincrement, username text, name text, type integer)";
        // search_record is the only table with a primary key, an autoincrement _id.
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }

    /**
     * 删除所有表中的所有数据
     */
    public static void delete(Context context) {
        // Runs through the shared handle; the server table is not in this list, so saved servers
        // survive.
        SQLiteDatabase db = getInstance(context);
        db.delete("project", null, null);
        db.delete("navigation", null, null);
        db.delete("sign_list", null, null);
        db.delete("sign_detail", null, null);
        db.delete("article", null, null);
        db.delete("work", null, null);
        db.delete("notice", null, null);
        db.delete("message", null, null);
        db.delete("logstaff", null, null);
        db.delete("chart", null, null);
        db.delete("category", null, null);
        db.delete("notice_detail", null, null);
        db.delete("data_detail", null, null);
        db.delete("work_detail", null, null);
        db.delete("article_detail", null, null);
        db.delete("search_record", null, null);
    }
}
