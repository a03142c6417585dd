/*
 * Keeps saved recipes in a local SQLite table, one row per recipe id, holding the recipe's text
 * and the time it was saved. Static methods fetch the shared helper from getInstance, so callers
 * need no Context. Saving replaces any earlier row for the same id, and reading returns recipes
 * newest first. Deleting also removes the recipe's files through SaveUtils and then tells the
 * registered OnLocalDBChanged listeners.
 */
package com.veldavo.povarenok.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.listener.OnLocalDBChanged;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalRecipeDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "recipes.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * volatile lets the double-checked locking in getInstance see a fully built helper from any
     * thread.
     */
    private static volatile LocalRecipeDB _instance;

    /**
     * These belong to the single shared instance, and only delete notifies them; saving does not.
     */
    private ArrayList<OnLocalDBChanged> listeners = new ArrayList<>();

    public LocalRecipeDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the one helper on first use with the application context. The second null check
     * inside the lock stops two threads that both saw null from building two helpers.
     */
    public static LocalRecipeDB getInstance() {
        LocalRecipeDB localInstance = _instance;

        if (localInstance == null) {
            synchronized (LocalRecipeDB.class) {
                localInstance = _instance;

                if (localInstance == null) {
                    _instance = localInstance = new LocalRecipeDB(Application.getContext());
                }
            }
        }

        return localInstance;
    }

    /**
     * id has no uniqueness constraint, so save deletes any old row with the same id before it
     * inserts.
     */
    private static final String CREATE_TABLE = "CREATE TABLE data(id NUMBER, " +
            "recipe TEXT, date NUMBER);";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static boolean save(ItemRecipes recipe){

        try {
            LocalRecipeDB dbr = getInstance();
            SQLiteDatabase db = dbr.getWritableDatabase();

            // Deleting first also means that saving a recipe again refreshes its date and moves it
            // to the front of getAll.
            db.delete("data", "id=?", new String[]{ recipe.getId() + ""});

            ContentValues cv = new ContentValues();

            cv.put("id", recipe.getId());
            // getAll rebuilds recipes by parsing this column as a JSON object, so it must hold the
            // recipe's JSON text.
            cv.put("recipe", recipe.toString());
            cv.put("date", System.currentTimeMillis());

            db.insert("data", null, cv);

            db.close();
            dbr.close();
            return true;
        } catch (Exception e){
            // Any failure, including one while opening the database, ends here, and the method
            // returns false.
            AppLog.error(e);
        }

        return false;
    }

    public static boolean delete(int id){

        try {
            LocalRecipeDB dbr = getInstance();
            SQLiteDatabase db = dbr.getWritableDatabase();

            db.delete("data", "id=?", new String[]{ id + ""});

            db.close();
            dbr.close();

            // Files are removed only after the row is gone, and listeners are told only after both
            // steps succeed. An exception in either step skips dispatchDelete and returns false.
            SaveUtils.deleteFiles(id);

            dbr.dispatchDelete(id);

            return true;
        } catch (Exception e){
            AppLog.error(e);
        }

        return false;
    }

    public static int getCount(){
        LocalRecipeDB dbr = getInstance();
        SQLiteDatabase db = dbr.getReadableDatabase();
        Cursor cursor = db.query("data", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public static ArrayList<ItemRecipes> getAll(){
        LocalRecipeDB dbr = getInstance();
        SQLiteDatabase db = dbr.getReadableDatabase();

        ArrayList<ItemRecipes> ar = new ArrayList<>();
        // Sorted by save time, newest first.
        Cursor cursor = db.query("data", null, null, null, null, null, "date DESC");

        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("recipe");

            while (!cursor.isAfterLast()){
                try {
                    // A row that isn't valid JSON is logged and left out, so one bad row doesn't
                    // stop the rest from loading.
                    ar.add(ItemRecipes.parse(new JSONObject(cursor.getString(index))));
                } catch (JSONException e) {
                    AppLog.error(e);
                }

                cursor.moveToNext();
            }
        }

        cursor.close();
        db.close();

        return ar;
    }


    public static boolean isSaved(int id){
        LocalRecipeDB dbr = getInstance();
        SQLiteDatabase db = dbr.getReadableDatabase();
        // True when at least one row has this id; save keeps that to at most one row.
        Cursor cursor = db.query("data", null,"id = " + id, null, null, null, "date DESC");

        int count = cursor.getCount();

        cursor.close();
        db.close();

        return count != 0;
    }

    public void registerListener(OnLocalDBChanged listener){
        listeners.add(listener);
    }

    public void unregisterListener(OnLocalDBChanged listener){
        try {
            listeners.remove(listener);
        } catch (Exception e){
            AppLog.error(e);
        }
    }

    /**
     * A listener that throws ends the loop, so the listeners after it are not told of this
     * deletion.
     */
    public void dispatchDelete(int id){
        try {
            for (OnLocalDBChanged listener : listeners){
                listener.onDelete(id);
            }
        } catch (Exception e){
            AppLog.error(e);
        }
    }
}
