/*
 * Keeps named bulb groups in one SQLite table through a single static connection, opened by open()
 * via GroupDbHelper and released by close(). insert, update and delete each run one statement in
 * their own transaction. findGroup reads one row as a Group. getGroups, while the database is
 * open, reloads all rows into a shared cache of maps keyed by column name, for list display.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 	分组数据库
 *
 */
public class GroupDatabase {
	
	/**
	 * These are the table and column names; GroupDbHelper builds the table from them in this
	 * order: pkid, hwid, name, cnt, data.
	 */
	public final static String TABLE_NAME			= "groups";
	public final static String COLUMN_IDENTIFIER	= "pkid";
	public final static String COLUMN_MAC	= "hwid";
	public final static String COLUMN_NAME	= "name";
	public final static String COLUMN_COUNT	= "cnt";
	public final static String COLUMN_DATA	= "data";	
	
	/**
	 * All state is static: one open database and one cached list for the whole process. open()
	 * must run first; while database is null, every method does nothing or returns null, except
	 * getGroups, which returns the last cache.
	 */
	private static List groupCache = null;		/* 分组缓存 */
	private static GroupDbHelper dbHelper = null;
	private static SQLiteDatabase database = null;
	
	/**
	 * 查询数据库分组
	 * @param identifier：分组标识
	 * @return 指定标识的分组
	 */
	public static Group findGroup(String identifier) {
		if (database != null) {
			// The identifier is bound as a ? parameter. Since pkid is the primary key, at most one
			// row matches, and no match gives null.
			Cursor c = database.rawQuery(
					String.format("SELECT * FROM %s WHERE %s=?", 
							GroupDatabase.TABLE_NAME, 
							GroupDatabase.COLUMN_IDENTIFIER), 
					new String[] { identifier });
			Group group = null;
			if (c.moveToNext()) {
				group = new Group(
						c.getInt(c.getColumnIndex(GroupDatabase.COLUMN_IDENTIFIER)), 
						c.getString(c.getColumnIndex(GroupDatabase.COLUMN_MAC)), 
						c.getString(c.getColumnIndex(GroupDatabase.COLUMN_NAME)),
						c.getInt(c.getColumnIndex(GroupDatabase.COLUMN_COUNT)), 
						c.getInt(c.getColumnIndex(GroupDatabase.COLUMN_DATA))
				);
			}
			c.close();
			return group;
		}
		return null;
	}
	
	/**
	 * 关闭数据库
	 */
	public static void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
	
	/**
	 * 打开数据库
	 * @param context：数据库绑定内容
	 */
	public static void open(Context context) {
		if (database == null) {
			if (dbHelper == null) {
				// The helper is created once, with the first context passed in, and is reused
				// after close().
				dbHelper = new GroupDbHelper(context);
			}
			// Opening here lets the helper create the table or run its upgrade when needed.
			database = dbHelper.getWritableDatabase();
		}
	}
	
	/**
	 * 插入数据
	 * @param group：插入分组
	 */
	public static void insert(Group group) {
		if (database != null) {
			database.beginTransaction();
			try {
				// The values bind in table column order, and the null pkid lets SQLite assign the
				// next id.
				database.execSQL(String.format("INSERT INTO %s VALUES(?, ?, ?, ?, ?)", 
						GroupDatabase.TABLE_NAME), 
					new Object[] { null, group.hwIds, group.name, group.count, group.brightness });
				// Without this call, endTransaction rolls back. If execSQL throws, the finally
				// block still ends the transaction and the exception propagates.
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}
	
	/**
	 * 获取所有分组
	 * @return 分组列表
	 */
	public static List getGroups() {
		// The same list object is returned every time, cleared and refilled in place, so a
		// reference taken earlier sees the new rows. Before the first load with an open database,
		// it is null.
		loadGroups();
		return groupCache;
	}
	
	/**
	 * 更新数据库分组
	 * @param group：更新分组
	 */
	public static void update(Group group) {
		if (database != null) {
			database.beginTransaction();
			try {
				// The row is matched by group.id; an id with no row changes nothing.
				database.execSQL(String.format("UPDATE %s SET %s=?,%s=?,%s=?,%s=? WHERE %s=?", 
						GroupDatabase.TABLE_NAME, 
						GroupDatabase.COLUMN_MAC, 
						GroupDatabase.COLUMN_NAME, 
						GroupDatabase.COLUMN_COUNT, 
						GroupDatabase.COLUMN_DATA, 
						GroupDatabase.COLUMN_IDENTIFIER), 
					new Object[] { 
						group.hwIds, 
						group.name, 
						group.count, 
						group.brightness, 
						group.id
					});
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}
	
	/**
	 * 加载数据库分组
	 */
	private static void loadGroups() {
		if (database != null) {
			Cursor c = database.rawQuery(
					String.format("SELECT * FROM %s", GroupDatabase.TABLE_NAME), 
					null);
			if (groupCache == null)
				groupCache = new ArrayList();
			else
				groupCache.clear();
			while (c.moveToNext()) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("pkid", c.getInt(c.getColumnIndex(GroupDatabase.COLUMN_IDENTIFIER)));
				item.put("hwid", c.getString(c.getColumnIndex(GroupDatabase.COLUMN_MAC)));
				item.put("name", c.getString(c.getColumnIndex(GroupDatabase.COLUMN_NAME)));
				// cnt and data are stored in the maps as strings, whereas findGroup reads them as
				// ints.
				item.put("cnt", c.getString(c.getColumnIndex(GroupDatabase.COLUMN_COUNT)));
				item.put("data", c.getString(c.getColumnIndex(GroupDatabase.COLUMN_DATA)));
				groupCache.add(item);
			}
			c.close();
		}
	}
	
	/**
	 * 删除数据库分组
	 */
	public static void delete(Group group) {
		if (database != null) {
			database.beginTransaction();
			try {
				database.execSQL(String.format("DELETE FROM %s WHERE %s=?", GroupDatabase.TABLE_NAME, GroupDatabase.COLUMN_IDENTIFIER), 
					new Object[] { group.id });
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}
}
