/*
 * Creates the bulb table, with an auto-increment pkid, hwid, swid, title and a packed integer data
 * column, for the version-1 database that BulbDao opens.
 */
package com.cynero.inlit_w;

import android.util.Log;

public class BulbDbHelper extends android.database.sqlite.SQLiteOpenHelper
{
    public BulbDbHelper(final android.content.Context context)
    {
        super(context, "com.cynero.inlit-w.Bulbs.db", null, 1);
    }

    @Override
    public void onCreate(final android.database.sqlite.SQLiteDatabase db)
    {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s VARCHAR, %s VARCHAR, %s TEXT, %s INTEGER)",
                "bulb", "pkid", "hwid", "swid", "title", "data"));
    }

    @Override
    public void onUpgrade(final android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w("BulbDBHelper", "Upgrading database from version " + oldVersion + " to " + newVersion);
        Log.w("BulbDBHelper", "All old data will be destroyed!");
        // Any version change drops the table, so all stored bulbs are lost before it is recreated
        // empty.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "bulb"));
        onCreate(db);
    }
}
