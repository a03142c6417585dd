package com.veldavo.povarenok.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Общая база кеша со счетчиком открытий: открывается при первом openDatabase(),
 * закрывается, когда последний пользователь вызвал closeDatabase().
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper databaseHelper;

    private int openCounter = 0;
    private SQLiteDatabase database;

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        // Новый helper (новый Application) используется со следующего открытия
        databaseHelper = helper;
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " не инициализирован, вызовите initializeInstance(..)");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCounter == 0 || database == null || !database.isOpen()) {
            database = databaseHelper.getWritableDatabase();
        }
        openCounter++;
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCounter == 0) {
            return;
        }
        openCounter--;
        if (openCounter == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
