/*
 * Stores server responses in a local SQLite table so they can be served again, keyed by url, with
 * each row also holding the request params, a timestamp and a refreshing flag. Each static method
 * opens the database through DatabaseManager and closes it again before returning, so calls stand
 * alone. put replaces any row for a url. get(url) returns a response only while the row is younger
 * than REFRESH_TIME and not flagged as refreshing. forceFromCache and get(url, true) skip both
 * checks. Every read returns an empty string when nothing usable is found.
 */
package com.veldavo.povarenok.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.data.CacheRow;

public class Cache extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "cache.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The table has no key or unique constraint, so keeping one row per url depends on put
     * deleting before it inserts.
     */
    private static final String CREATE_TABLE = "CREATE TABLE cache( url TEXT, response TEXT, params TEXT, ts NUMBER,is_refreshing NUMBER);";

    /**
     * get(url) compares the current time minus the row's ts against this. A row stored 600000 ms
     * ago is still served, while one stored 600001 ms ago is treated as stale.
     */
    public static final int REFRESH_TIME = 600000; // 10 min


    private static volatile Cache _instance = null;

    public Cache(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the stored response whatever its age or refreshing flag, or an empty string when no
     * row has this exact url.
     */
    public static String forceFromCache(String url) {
        String response = "";

        if (isHave(url)) {
            CacheRow cacheRow = getData(url);
            AppLog.server("forced cache for " + url);
            response = cacheRow.getResponse();
        } else {
            AppLog.server("no cache for " + url);
        }

        return response;
    }

    public static void put(String url, String response, String params) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        CacheRow item = new CacheRow(url, response, params);
        // Clearing the old row first keeps the later exact-url lookups down to a single row for
        // this url.
        db.delete("cache", "url=?", new String[]{url});
        db.insert("cache", null, item.getDataForDBInsert());
        DatabaseManager.getInstance().closeDatabase();
    }

    public static void delete(String url) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // LIKE with a trailing % matches by prefix, so deleting "a/b" also removes "a/b?x=1". Any
        // % or _ inside the url acts as a wildcard as well.
        db.delete("cache", "url like ?", new String[]{url + "%"});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Looks up a row by params and writes the values that getDataForDBInsert gives for it back to
     * every row with those params. When no row matches, nothing is written.
     */
    public static void refresh(String params) {
        CacheRow row = getByParams(params);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (row != null) {
            db.update("cache", row.getDataForDBInsert(), "params=?", new String[]{params});
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    private static CacheRow getByParams(String params) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("cache", null, "params=?", new String[]{params}, null, null, null);
        CacheRow row = CacheRow.get(cursor);
        DatabaseManager.getInstance().closeDatabase();
        return row;
    }

    /**
     * When isIgnoringRefresh is true, this behaves like forceFromCache with an extra null check on
     * the row. Otherwise it hands off to the age- and flag-checked get(url).
     */
    public static String get(String url, boolean isIgnoringRefresh) {
        String response = "";

        if (isIgnoringRefresh) {
            if (isHave(url)) {
                CacheRow cacheRow = getData(url);
                if (cacheRow == null) {
                    AppLog.server("no cache for " + url);
                } else {
                    response = cacheRow.getResponse();
                    AppLog.server("from cache for " + url);
                }

            } else {
                AppLog.server("no cache for " + url);
            }
        } else {
            response = Cache.get(url);
        }

        return response;

    }

    /**
     * @param url
     * @return empty string if old data or no data is there
     */
    public static String get(String url) {
        String response = "";

        if (isHave(url)) {
            CacheRow cacheRow = getData(url);

            // Example: with ts 1000000 and now 1700000, diff is 700000, which exceeds 600000, so
            // the stale branch runs and the empty string is returned.
            long oldTs = cacheRow.getTs();
            long now = System.currentTimeMillis();
            long diff = now - oldTs;

            boolean isRefreshing = cacheRow.getIsRefreshing();

            // Age is checked before the flag, so a fresh row that is marked refreshing is also
            // withheld.
            if (diff > REFRESH_TIME) {
                AppLog.server("old cache for " + url);
            } else if (isRefreshing) {
                AppLog.server("refresh cache for " + url);
            } else {
                response = cacheRow.getResponse();
                AppLog.server("from cache for " + url);

            }
        } else {
            AppLog.server("no cache for " + url);
        }
        return response;
    }

    /**
     * The query matches the url exactly, unlike delete's prefix match.
     */
    private static CacheRow getData(String url) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("cache", null, "url=?", new String[]{url}, null, null, null);
        CacheRow row = CacheRow.get(cursor);
        DatabaseManager.getInstance().closeDatabase();
        return row;
    }

    private static boolean isHave(String url) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("cache", null, "url=?", new String[]{url}, null, null, null);
        // Any non-zero count, even from duplicate rows, counts as present.
        int count = cursor.getCount();
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count != 0;
    }


    /**
     * Lazily builds a single helper from the application context. The static methods above reach
     * the database through DatabaseManager, not through this instance.
     */
    public static synchronized Cache getInstance() {
        if (_instance == null) {
            synchronized (Cache.class) {
                // Check again in case another thread created the instance meanwhile
                if (_instance == null) {
                    _instance = new Cache(Application.getContext());
                }
            }
        }
        return _instance;
    }


}
