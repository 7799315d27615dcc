/*
 * Creates and versions the SQLite file that GroupDatabase uses; the table layout comes from
 * GroupDatabase's name constants.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 分组数据库
 * 
 */
public class GroupDbHelper extends SQLiteOpenHelper {
	
	private static final String GROUP_DATABASE_NAME = "com.cynero.inlit-w.Groups.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which discards every stored group.
	 */
	private static final int GROUP_DATABASE_VERSION = 2;
	
	public GroupDbHelper(Context context) {
		super(context, GROUP_DATABASE_NAME, null, GROUP_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// pkid is an autoincrementing integer key; hwid and name hold text, and cnt and data hold
		// integers.
		String sqlCreate = String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s VARCHAR, %s TEXT, %s INTEGER, %s INTEGER)", 
			GroupDatabase.TABLE_NAME, 
			GroupDatabase.COLUMN_IDENTIFIER,
			GroupDatabase.COLUMN_MAC, 
			GroupDatabase.COLUMN_NAME, 
			GroupDatabase.COLUMN_COUNT, 
			GroupDatabase.COLUMN_DATA
		);
		db.execSQL(sqlCreate);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("GroupDBHelper", "Upgrading database from version " + 
				oldVersion + " to " + newVersion);
		Log.w("GroupDBHelper", "All old data will be destroyed!");
		
		String sqlDrop = String.format("DROP TABLE IF EXISTS %s", GroupDatabase.TABLE_NAME);
		// The table is dropped and rebuilt empty, whatever the old version was.
		db.execSQL(sqlDrop);
		onCreate(db);
	}

}
