/*
 * Records URLs in a one-column SQLite table so a caller can later ask whether a given URL was
 * already stored. Each static helper builds a new helper and opens a writable database. It then
 * does a single insert or a single lookup and closes the database and helper before returning, so
 * no connection is kept between calls. save logs any exception and reports it as false. isSaved
 * returns true when at least one row matches the URL exactly.
 */
package com.veldavo.povarenok.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldavo.povarenok.AppLog;

public class PushCash extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "push.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The column has no key or unique constraint, so saving the same URL twice adds two rows;
     * isSaved treats that the same as one.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE push" +
                "(url TEXT);";

    public PushCash(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public static boolean save(Context context, String url)
    {
        boolean result = true;
        try
        {
            PushCash db = new PushCash(context);
            SQLiteDatabase database = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("url", url);
            database.insert("push", null, cv);
            database.close();
            db.close();
        }
        catch(Exception e)
        {
            AppLog.error(e);
            result = false;
        }
        return result;
    }

    public static boolean isSaved(Context context, String url)
    {
        PushCash db = new PushCash(context);
        SQLiteDatabase database = db.getWritableDatabase();

        Cursor cursor = database.query("push",
                null,
                "url = ?",
                new String[]{url},
                null,
                null,
                null);

        int count = cursor.getCount();
        cursor.close();
        database.close();
        db.close();
        // Any number of matching rows above zero counts as saved.
        return count != 0;
    }
}
