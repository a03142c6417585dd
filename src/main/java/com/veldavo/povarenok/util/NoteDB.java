/*
 * Stores shopping-list notes in a local SQLite table and notifies the registered
 * OnDBChangeListener objects after each write. Each static method fetches the shared helper from
 * getInstance, runs one query or change and closes the database. The writers save, delete, update,
 * updateOne, deleteOne and removeAll then call dispatchChanges. Notes of type 2 are treated as
 * lists: getRandomColor expands them into their entries, and ingredient merging skips them.
 */
package com.veldavo.povarenok.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.Note;
import com.veldavo.povarenok.data.SimpleNote;
import com.veldavo.povarenok.listener.OnDBChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class NoteDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "notes.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Public and held by the single instance; registerListener and unregisterListener are the
     * static way to change it.
     */
    public ArrayList<OnDBChangeListener> listeners = new ArrayList<>();

    private static volatile NoteDB _instance;

    // _id - Id записи
    // is_checked - Флаг отмечен ли элемент списка или нет (зачеркнуто или нет)
    // is_deleted - Флаг удалена ли запись из списка или нет
    // is_changed - Флаг, был ли элемент изменен, в случае texta или внутри списка

    private static final String CREATE_TABLE = "CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "is_checked INTEGER DEFAULT 0,\n" +
            "is_deleted INTEGER DEFAULT 0,\n" +
            "is_changed INTEGER DEFAULT 0,\n" +
            "position_in_list INTEGER DEFAULT 0,\n" +
            "type INTEGER NOT NULL,\n" +
            "title TEXT NOT NULL COLLATE LOCALIZED,\n" +
            "note TEXT NOT NULL ,\n" +
            "ingredient TEXT,\n" +
            "recipe_data TEXT,\n" +
            "recipe_id INTEGER DEFAULT -1,\n" +
            "created_date NUMBER NOT NULL,\n" +
            "modified_date NUMBER NOT NULL,\n" +
            "color INTEGER NOT NULL,\n" +
            "uuid TEXT););";

    public NoteDB(Context context) {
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
     * Creates the one helper on first use with the application context. The repeated null check
     * inside the lock keeps two racing threads from making two.
     */
    public static NoteDB getInstance() {
        NoteDB localInstance = _instance;

        if (localInstance == null) {
            synchronized (NoteDB.class) {
                localInstance = _instance;

                if (localInstance == null) {
                    _instance = localInstance = new NoteDB(Application.getContext());
                }
            }
        }

        return localInstance;
    }

    /**
     * Returns every row, including those flagged is_deleted, in Note's natural order; getAll reads
     * the same rows in the same way.
     */
    public static List<Note> getNotes() {
        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        Cursor cursor = db.query("notes", null, null, null, null, null, null);
        List<Note> list = Note.fromCursor(cursor);
        Collections.sort(list);
        cursor.close();
        db.close();
        dbr.close();
        return list;
    }

    public static List<Note> getAll() {
        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        Cursor cursor = db.query("notes", null, null, null, null, null, null);
        List<Note> list = Note.fromCursor(cursor);
        Collections.sort(list);
        cursor.close();
        db.close();
        dbr.close();
        return list;
    }

    public static void save(Note data) {
        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        // Whether the row exists decides between insert and update, and an update also marks the
        // note as changed before its values are written.
        Cursor cursor = db.query("notes", null, "_id = " + data.get_id(), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();

        if (count == 0) {
            db.insert("notes", null, data.getDataForDBInsert());
        } else {
            data.setIsChanged(true);
            db.update("notes", data.getDataForDBInsert(), "_id=?", new String[]{ data.get_id() + ""});
        }

        db.close();
        dbr.close();

        dbr.dispatchChanges();
    }

    public static void delete(Note data) {
        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();

        // Removes the row itself, whereas getCountWithOutIsDeleted only skips rows whose
        // is_deleted flag is set.
        db.delete("notes", "_id=?", new String[]{ data.get_id() + ""});

        db.close();
        dbr.close();

        dbr.dispatchChanges();
    }

    /**
     * Empty means no row has is_deleted equal to 0, so a table holding only flagged rows counts as
     * empty.
     */
    public static boolean isEmpty() {
        return getCountWithOutIsDeleted() == 0;
    }

    public static int getCountWithOutIsDeleted() {
        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        Cursor cursor = db.query("notes", null, "is_deleted == 0", null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        dbr.close();
        return count;
    }

    public static Note getNote(int id) {
        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        // updateOne and deleteOne treat a null result as no such note and stop.
        Cursor cursor = db.query("notes", null, "_id=" + id, null, null, null, null);
        Note result = Note.oneFromCursor(cursor);
        cursor.close();
        db.close();
        dbr.close();
        return result;
    }

    /**
     * All the ingredients share one random color and get positions 0, 1, 2 and so on in list
     * order, so three ingredients become entries at positions 0 to 2 of one note.
     */
    public static void save(ArrayList<Ingredient> list, ItemRecipes recipe) {
        Colors color = Colors.getRandom();
        int pos = 0;
        // now generate list with positions
        ArrayList<SimpleNote> ar = new ArrayList<>();
        for (Ingredient ingridient : list) {
            ar.add(new SimpleNote(ingridient, pos));
            pos++;
        }

        save(Note.generate(ar, recipe, color));
    }

    public static void update(Note note) {
        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        // An id of -1 marks a note that hasn't been stored yet, so it is inserted; unlike save,
        // this leaves the changed flag as the note already has it.
        if (note.get_id() == -1)
            db.insert("notes", null, note.getDataForDBInsert());
        else{
            ContentValues cv = note.getDataForDBInsert();
            db.update("notes", cv, "_id=?", new String[]{ note.get_id() + ""});
        }

        db.close();
        dbr.close();

        dbr.dispatchChanges();
    }

    /**
     * Matches the recipe_id column, not _id, so id here is a recipe id, and the result is true
     * when any note carries it.
     */
    public static boolean isHave(int id) {
        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        Cursor cursor = db.query("notes", null, "recipe_id = " + id, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();

        dbr.close();

        return count != 0;
    }

    /**
     * Loads every note first, deletes each one by _id, and notifies listeners once at the end.
     */
    public static void removeAll() {
        List<Note> notes = getNotes();

        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();

        for (Note note : notes) {
            db.delete("notes", "_id=?", new String[]{note.get_id() + ""});
        }

        db.close();
        dbr.close();

        dbr.dispatchChanges();
    }

    /**
     * Each listener runs in its own try block, so one that throws doesn't keep the rest from being
     * notified.
     */
    public void dispatchChanges() {
        for (OnDBChangeListener listener : listeners) {
            try {
                listener.onDataChanged();
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }

    public static void registerListener(OnDBChangeListener listener) {
        getInstance().listeners.add(listener);
    }

    public static void unregisterListener(OnDBChangeListener listener) {
        try {
            getInstance().listeners.remove(listener);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Replaces one entry inside a stored list note. in.get_id() picks the note, and
     * in.getPosition() is used as the index into its list, so the position must be a valid index.
     */
    public static void updateOne(Note in) {
        Note note = getNote(in.get_id());

        if (note == null)
            return;

        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        // The stored note is reloaded so the other entries keep their saved state; only the
        // ingredient, position and checked flag are copied from in.
        List<SimpleNote> list = note.getList();
        SimpleNote simpleNote = list.get(in.getPosition());
        simpleNote.setIngredient(in.getIngredient());
        simpleNote.setPosition(in.getPosition());
        simpleNote.setChecked(in.isChecked());
        list.set(in.getPosition(), simpleNote);

        note.setList(list);
        db.update("notes", note.getDataForDBInsert(), "_id=?", new String[]{ in.get_id() + ""});

        db.close();
        dbr.close();

        dbr.dispatchChanges();
    }

    public static void deleteOne(Note in) {
        Note note = getNote(in.get_id());

        if (note == null)
            return;

        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        List<SimpleNote> list = note.getList();

        // Entries are flagged deleted rather than removed, so the list keeps its length and the
        // other entries keep their positions. Every entry whose position matches is flagged.
        for (SimpleNote s : list){
            if (s.getPosition() == in.getPosition())
                s.setDeleted(true);
        }

        note.setList(list);
        db.update("notes", note.getDataForDBInsert(), "_id=?", new String[]{ in.get_id() + ""});

        db.close();
        dbr.close();

        dbr.dispatchChanges();
    }

    public static int getMinPositionInList() {
        NoteDB dbr = getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        // min starts at 0 and keeps that value if no row is read or the read throws.
        Cursor c = db.rawQuery("SELECT MIN(position_in_list) FROM notes;", null);

        int min = 0;

        try {
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {
                    min = c.getInt(0);
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        c.close();

        db.close();
        dbr.close();

        return min;
    }

    /**
     * Picks a color at random, favouring colors that are used least by existing notes.
     * @return color number
     */
    public static int getRandomColor(){

        // first select all items from database
        ArrayList<Note> data = new ArrayList<>();

        // Type 2 notes are expanded through Note.generateList, so each of their entries adds its
        // own color to the count.
        for (Note note : getAll()){
            if (note.getType() == 2){
                data.addAll(Note.generateList(note));
            } else {
                data.add(note);
            }
        }

        // generate list with colors
        ArrayList<Integer> colors = new ArrayList<>();

        for (Note note : data){
            colors.add(note.getColor().getNumber());
        }

        data.clear();
        // now generate map with counts
        HashMap<Integer, Integer> colorsCounts = new HashMap<>();

        for (Integer color : colors){
            if (colorsCounts.containsKey(color)){
                colorsCounts.put(color, colorsCounts.get(color) + 1);
            } else {
                colorsCounts.put(color, 1);
            }
        }

        colors.clear();

        // now find maxValue color count
        int max = 0;

        // max is the highest count of any one color. It stays 0 only when there are no notes, and
        // then this map and the next loop are both empty.
        for (Integer color : colorsCounts.keySet()){
            Integer count = colorsCounts.get(color);

            if (count > max)
                max = count;
        }

        // now generate new map with weights for each color
        HashMap<Integer, Double> colorsWeights = new HashMap<>();

        for (Integer color : colorsCounts.keySet()){
            // The weight is 1 minus the color's share of the top count: with counts 4 and 2, the
            // first color gets 0.0 and the second 0.5.
            float val = ((float)colorsCounts.get(color) / max);

            colorsWeights.put(color, (double)(1 - val));
        }

        // add all other colors
        for (Colors color : Colors.values()){
            if (!colorsWeights.containsKey(color.getNumber()))
                colorsWeights.put(color.getNumber(), 1d);
        }

        // now get weightedRandom value
        int color;

        // If the weighted pick throws, an unweighted random color is used instead.
        try {
            color = CommonUtils.getWeightedRandom(colorsWeights, new Random());
        } catch (Exception e){
            color = Colors.getRandom().getNumber();
        }

        return color;
    }

    public static void save(Ingredient text) {
        save(text, true);
    }

    public static void saveInStart(Ingredient text) {
        save(text, false);
    }

    /**
     * First looks for a single-ingredient note whose name matches once both names are trimmed. If
     * one is found, the two amounts are joined, so "200 g" followed by "100 g" becomes "200 g +
     * 100 g", and no new note is made.
     */
    public static void save(Ingredient text, boolean isToEnd) {
        List<Note> notes = getAll();

        for (Note note : notes) {
            // List notes of type 2 are skipped, so an ingredient is merged only into standalone
            // notes.
            if (note.getType() == 2) {
                continue;
            } else {
                Ingredient old = note.getIngredient();

                if (old.getName().trim().equals(text.getName().trim())) {
                    note.setIngredient(new Ingredient(text.getName(), old.getAmount() + " + " + text.getAmount()));
                    note.save();
                    return;
                }
            }
        }

        // isToEnd is passed to the Note constructor; save(Ingredient) passes true and saveInStart
        // passes false.
        Note note = new Note(text, isToEnd);
        // getRandomColor favors the colors that existing notes use least.
        note.setColor(getRandomColor());
        note.save();
    }
}
