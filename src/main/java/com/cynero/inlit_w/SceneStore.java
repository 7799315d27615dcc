/*
 * Keeps one SQLite handle and a cached list of scene rows in static fields shared by every caller.
 * Callers call open(context) before findScene, addScene, deleteScene or getScenes, and close()
 * afterwards. While the database is closed, the lookup returns null, the writes do nothing and
 * getScenes hands back whatever list was loaded last, or null. Each write runs in its own
 * transaction. Each load turns every row of the "scenes" table into a map keyed by column name.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneStore {
    /**
     * One list object is reused, so a list returned earlier by getScenes is cleared and refilled
     * by the next load.
     */
    private static List sceneList = null;
    private static SceneDbHelper dbHelper = null;
    private static SQLiteDatabase database = null;

    public static Scene findScene(String pkid) {
        Scene scene = null;
        if (database != null) {
            // The id is bound as a query argument. Only the first matching row is read, and no
            // match leaves the result null.
            Cursor cursor = database.rawQuery(String.format("SELECT * FROM %s WHERE %s=?", "scenes", "DATABASE_TAG_PKID"), new String[]{pkid});
            if (cursor.moveToNext()) {
                scene = new Scene(cursor.getInt(cursor.getColumnIndex("DATABASE_TAG_PKID")), cursor.getString(cursor.getColumnIndex("DATABASE_TAG_NAME")), cursor.getLong(cursor.getColumnIndex("DATABASE_TAG_DATA")));
            }
            cursor.close();
        }
        return scene;
    }

    public static void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public static void open(Context context) {
        if (database == null) {
            if (dbHelper == null) {
                // The helper is built once and kept after close(), so later opens reuse it with
                // the first context given.
                dbHelper = new SceneDbHelper(context);
            }
            database = dbHelper.getWritableDatabase();
        }
    }

    public static void addScene(Scene scene) {
        if (database != null) {
            database.beginTransaction();
            try {
                // The values are positional: null goes to the first column, then name, then data,
                // so they must match the table's column order.
                database.execSQL(String.format("INSERT INTO %s VALUES(?, ?, ?)", "scenes"), new Object[]{null, scene.name, scene.data});
                database.setTransactionSuccessful();
            } finally {
                // If execSQL throws, setTransactionSuccessful is skipped and ending the
                // transaction rolls the insert back.
                database.endTransaction();
            }
        }
    }

    public static List getScenes() {
        loadScenes();
        return sceneList;
    }

    public static void deleteScene(Scene scene) {
        if (database != null) {
            database.beginTransaction();
            try {
                database.execSQL(String.format("DELETE FROM %s WHERE %s=?", "scenes", "DATABASE_TAG_PKID"), new Object[]{scene.id});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    private static void loadScenes() {
        if (database != null) {
            Cursor cursor = database.rawQuery(String.format("SELECT * FROM %s", "scenes"), null);
            if (sceneList == null) {
                sceneList = new ArrayList();
            } else {
                // The list is cleared in place rather than replaced, so holders of the old
                // reference see the new rows.
                sceneList.clear();
            }
            while (cursor.moveToNext()) {
                Map map = new HashMap();
                map.put("DATABASE_TAG_PKID", cursor.getInt(cursor.getColumnIndex("DATABASE_TAG_PKID")));
                map.put("DATABASE_TAG_NAME", cursor.getString(cursor.getColumnIndex("DATABASE_TAG_NAME")));
                map.put("DATABASE_TAG_DATA", cursor.getLong(cursor.getColumnIndex("DATABASE_TAG_DATA")));
                // Every row gets the same cover drawable, whatever its data.
                map.put("DATABASE_TAG_COVR", R.drawable.scene_custom);
                sceneList.add(map);
            }
            cursor.close();
        }
    }
}
