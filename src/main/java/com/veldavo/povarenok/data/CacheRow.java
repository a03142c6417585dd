/*
 * Represents one row of a response cache table and converts it to and from SQLite by reflection
 * over its @Column fields. getOne builds a row from the cursor's current position, fromCursor and
 * get walk a cursor with it, and getDataForDBInsert produces the ContentValues for a write. The
 * string constants double as the annotation names, so a column name is defined in one place.
 */
package com.veldavo.povarenok.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldavo.povarenok.AppLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CacheRow {
    public final static String URL = "url";
    /**
     * url, response and params take the default TEXT type, so they are read with getString and
     * written as strings.
     */
    @Column(name = URL)
    public String url;
    public final static String RESPONSE = "response";
    @Column(name = RESPONSE)
    public String response;
    public final static String PARAMS = "params";
    @Column(name = PARAMS)
    public String params;
    public final static String TS = "ts";
    /**
     * Typed LONG so the millisecond timestamps set by the constructors round-trip without
     * truncation.
     */
    @Column(name = TS, type = "LONG")
    public long ts;
    public final static String IS_REFRESHING = "is_refreshing";
    /**
     * Kept as 0 or 1 because the mappers only handle TEXT, INTEGER, LONG and DOUBLE;
     * getIsRefreshing and setIsRefreshing convert to and from boolean.
     */
    @Column(name = IS_REFRESHING, type = "INTEGER")
    public int isRefreshing;
    public CacheRow(String url, String response, String params, long ts, boolean isRefreshing) {
        this.url = url;
        this.response = response;
        this.params = params;
        this.ts = ts;
        this.isRefreshing = isRefreshing ? 1 : 0;
    }

    public CacheRow() {
    }

    public CacheRow(String url, String response, String params) {
        this.url = url;
        this.response = response;
        this.params = params;
        this.ts = System.currentTimeMillis();
        this.isRefreshing = 0;
    }

    /**
     * Collects every row from the first to the last, whatever the cursor's starting position;
     * returns an empty list when there are no rows and leaves closing the cursor to the caller.
     */
    public static List<CacheRow> fromCursor(Cursor cur) {
        List<CacheRow> result = new ArrayList<>();
        if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                result.add(getOne(cur));
                cur.moveToNext();
            }
        }
        return result;
    }

    /**
     * Returns only the first row, or null when the cursor is closed or empty; the cursor is moved
     * to its first row.
     */
    public static CacheRow get(Cursor cursor) {
        if (!cursor.isClosed() && cursor.moveToFirst() && !cursor.isAfterLast()) return getOne(cursor);
        return null;
    }

    public static CacheRow getOne(Cursor cur) {
        CacheRow row = new CacheRow();
        for (Field field : row.getClass().getDeclaredFields()) {
            final Column fieldEntityAnnotation = field.getAnnotation(Column.class);
            if (fieldEntityAnnotation != null) {
            int index = cur.getColumnIndex(fieldEntityAnnotation.name());
                try {
                    switch (fieldEntityAnnotation.type()) {
                        case "TEXT":
                            field.set(row, cur.getString(index));
                            break;
                        case "INTEGER":
                            field.setInt(row, cur.getInt(index));
                            break;
                        case "LONG":
                            field.setLong(row, cur.getLong(index));
                            break;
                        case "DOUBLE":
                            field.setDouble(row, cur.getDouble(index));
                            break;
                        default:
                    }
                } catch (IllegalAccessException e) {
                    // A field that reflection refuses to set is logged and left at its default;
                    // the remaining fields are still read.
                    AppLog.error("Cache " + e);
                }
            }
        }

        return row;

    }

    /**
     * Keys each value by its column name and skips fields marked isIgnore; none here are marked,
     * so all five columns are written, with isRefreshing as 0 or 1.
     */
    public ContentValues getDataForDBInsert() {
        ContentValues cv = new ContentValues();
        for (Field field : getClass().getDeclaredFields()) {
            final Column fieldEntityAnnotation = field.getAnnotation(Column.class);
            if (fieldEntityAnnotation != null) {
                if (!fieldEntityAnnotation.isIgnore()) {
                try {
                    switch (fieldEntityAnnotation.type()) {
                        case "TEXT":
                            cv.put(fieldEntityAnnotation.name(), (String) field.get(this));
                            break;
                        case "INTEGER":
                            cv.put(fieldEntityAnnotation.name(), field.getInt(this));
                            break;
                        case "LONG":
                            cv.put(fieldEntityAnnotation.name(), field.getLong(this));
                            break;
                        case "DOUBLE":
                            cv.put(fieldEntityAnnotation.name(), field.getDouble(this));
                            break;
                        default:
                    }

                } catch (IllegalAccessException e) {
                    AppLog.error("Cache " + e);
                } catch (Exception e) {
                    // Any other failure for a field is logged with the field name and its column
                    // is omitted, so the write goes ahead with the remaining values.
                    AppLog.error("Cache " + e + " " + field.getName());
                }
                }
            }

        }
        return cv;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean getIsRefreshing() {
        return isRefreshing == 1;
    }

    public void setIsRefreshing(boolean isRefreshing) {
        this.isRefreshing = isRefreshing ? 1 : 0;
    }
}
