/*
 * Static access layer for the bulb SQLite table. open() must run first to get a writable database.
 * While the database is null, before open or after close, every method leaves the table untouched.
 * getBulbByHwid builds one Bulb from a row. getBulbList hands out a shared cache of map rows that
 * is only reloaded when asked. Each insert, update and delete runs in its own transaction, which
 * commits only if execSQL returns without throwing.
 */
package com.cynero.inlit_w;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BulbDao
{
    /**
     * Holds the row maps returned by getBulbList. It stays null until the first load with an open
     * database, and later loads refill this same list instance.
     */
    private static List bulbCache = null;
    private static BulbDbHelper dbHelper = null;
    private static android.database.sqlite.SQLiteDatabase database = null;

    /**
     * Returns a Bulb for the first row whose hwid matches. It returns null when no row matches or
     * the database is not open.
     */
    public static Bulb getBulbByHwid(final String hwid)
    {
        Bulb bulb = null;
        if(database != null)
        {
            String queryString = String.format("SELECT * FROM %s WHERE %s=?", "bulb", "hwid");
            android.database.Cursor cursor = database.rawQuery(queryString, new String[]{ hwid });
            if(cursor.moveToNext())
                bulb = new Bulb(cursor.getInt(cursor.getColumnIndex("pkid")),
                        cursor.getString(cursor.getColumnIndex("hwid")),
                        cursor.getString(cursor.getColumnIndex("swid")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getLong(cursor.getColumnIndex("data")));
            cursor.close();
        }
        return bulb;
    }

    /**
     * Passing false skips the query and returns the last loaded cache, which may be null or out of
     * date.
     */
    public static List getBulbList(final boolean update)
    {
        if(update)
            loadCache();
        return bulbCache;
    }

    public static void close()
    {
        if(database != null)
        {
            database.close();
            database = null;
        }
    }

    /**
     * Repeated calls reuse the open database, and one helper is kept across close/open cycles.
     */
    public static void open(final android.content.Context context)
    {
        if(database == null)
        {
            if(dbHelper == null)
                dbHelper = new BulbDbHelper(context);
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * With no open database the cache keeps its previous contents.
     */
    private static void loadCache()
    {
        if(database != null)
        {
            String queryString = String.format("SELECT * FROM %s", "bulb");
            android.database.Cursor cursor = database.rawQuery(queryString, null);
            // The list is cleared in place rather than replaced, so callers already holding it see
            // the new rows.
            if(bulbCache == null)
                bulbCache = new ArrayList();
            else
                bulbCache.clear();
            while(cursor.moveToNext())
            {
                Map row = new HashMap();
                row.put("pkid", cursor.getInt(cursor.getColumnIndex("pkid")));
                row.put("hwid", cursor.getString(cursor.getColumnIndex("hwid")));
                row.put("swid", cursor.getString(cursor.getColumnIndex("swid")));
                row.put("title", cursor.getString(cursor.getColumnIndex("title")));
                // The brightness byte below is taken from this packed value. For example, byte
                // 0x80 = 128 gives 128/255*100 = 50.2, which is truncated to 50.
                long data = cursor.getLong(cursor.getColumnIndex("data"));
                row.put("data", data);
                //brightness byte (bits 24..31) as a percentage
                row.put("BRIGHT", (int)(((data & 0xff000000L) >> 24)/255f*100));
                bulbCache.add(row);
            }
            cursor.close();
        }
    }

    public static void insert(final Bulb bulb)
    {
        if(database != null)
        {
            database.beginTransaction();
            try
            {
                // The null first value lets AUTOINCREMENT assign pkid, so the bulb's own pkId is
                // not used here.
                database.execSQL(String.format("INSERT INTO %s VALUES(?, ?, ?, ?, ?)", "bulb"),
                        new Object[]{ null, bulb.hwId, bulb.swId, bulb.title, bulb.data });
                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }
        }
    }

    public static void update(final Bulb bulb)
    {
        if(database != null)
        {
            database.beginTransaction();
            try
            {
                // Every column except pkid is overwritten from the bulb, matched by its pkId. If
                // no row has that pkId, nothing changes.
                database.execSQL(String.format("UPDATE %s SET %s=?,%s=?,%s=?,%s=? WHERE %s=?", "bulb",
                                "hwid", "swid", "title", "data", "pkid"),
                        new Object[]{ bulb.hwId, bulb.swId, bulb.title, bulb.data, bulb.pkId });
                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }
        }
    }

    public static void delete(final Bulb bulb)
    {
        if(database != null)
        {
            database.beginTransaction();
            try
            {
                // Deletes by pkId only. The cached list keeps the row until getBulbList(true)
                // reloads it.
                database.execSQL(String.format("DELETE FROM %s WHERE %s=?", "bulb", "pkid"),
                        new Object[]{ bulb.pkId });
                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }
        }
    }
}
