/*
 * Opens the scenes SQLite database and defines its single table, with an autoincrement integer
 * key, a text name and an integer data column. The table is created on first open. A version
 * change handled by onUpgrade drops the table and creates it again, losing every stored scene.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SceneDbHelper extends SQLiteOpenHelper {
    //---------------------------------------------------------
    //数据库的当前版本，数据库版本低于该版本时调用 onUpgrade()
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "com.cynero.inlit-w.Scenes.db";
    private static final String DATABASE_TABLE_NAME = "scenes";
    private static final String DATABASE_TAG_PKID = "DATABASE_TAG_PKID";
    private static final String DATABASE_TAG_NAME = "DATABASE_TAG_NAME";
    /**
     * The data column is declared INTEGER, which in SQLite holds up to a 64-bit signed value,
     * enough for a Java long.
     */
    private static final String DATABASE_TAG_DATA = "DATABASE_TAG_DATA";

    public SceneDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column names are the DATABASE_TAG_ constant strings themselves.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER)",
                DATABASE_TABLE_NAME,
                DATABASE_TAG_PKID,
                DATABASE_TAG_NAME,
                DATABASE_TAG_DATA));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        Log.w("SceneDBHelper",
                "Upgrading database from version " + oldVersion + " to " + newVersion);
        Log.w("SceneDBHelper", "All old data will be destroyed!");

        db.execSQL(String.format("DROP TABLE IF EXISTS %s",
                DATABASE_TABLE_NAME));

        // After the drop, this rebuilds an empty table with the current schema.
        onCreate(db);
    }
}
