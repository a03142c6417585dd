/*
 * Represents a note or list entry that is stored in SQLite through reflection over its @Column
 * fields, carried as JSON in an Intent extra, and written through NoteDB. The type field picks the
 * shape: the constructors make type 1 single entries, type 2 notes whose note text is a JSON array
 * of SimpleNote items tied to a recipe, and type 3 entries expanded from one item of a type 2
 * note. Type 3 entries share their parent's _id, so save and delete send them to NoteDB's
 * single-item methods. Fields without @Column live only in memory and in the Intent JSON.
 */
package com.veldavo.povarenok.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.listener.OnEventCreateListener;
import com.veldavo.povarenok.util.Colors;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.util.NoteDB;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Note implements Comparable<Note> {
    /**
     * Read from the cursor but marked isIgnore, so getDataForDBInsert never writes it and the
     * database keeps its own id.
     */
    @Column(isIgnore = true, type = "INTEGER", name = "_id")
    public int _id = -1;
    @Column(type = "INTEGER", name = "is_checked")
    public int is_checked = 0;
    @Column(type = "INTEGER", name = "type")
    public int type = 0;
    @Column( name = "title")
    public String title = "";
    @Column( name = "note")
    public String note = "";
    /**
     * The field recipe_date maps to the column recipe_data; it holds text that getRecipe_date and
     * checkData parse as a JSON object.
     */
    @Column(name = "recipe_data")
    public String recipe_date;
    /**
     * Holds an Ingredient as Gson JSON; read and write it through getIngredient and setIngredient.
     */
    @Column(name = "ingredient")
    public String ingredient = "";
    @Column(name = "recipe_id",type = "INTEGER")
    public int recipe_id = -1;
    @Column(type = "LONG", name = "created_date")
    public long created_date;
    @Column(type = "LONG", name = "modified_date")
    public long modified_date;
    @Column(type = "INTEGER", name = "color")
    public int color = 0;
    @Column(type = "INTEGER", name = "position_in_list")
    public int position_in_list = 0;
    @Column(name = "uuid")
    public String uuid;
    @Column(type = "INTEGER", name = "is_deleted")
    public int is_deleted;
    @Column(type = "INTEGER", name = "is_changed")
    public int is_changed;

    public ItemRecipes itemRecipes;
    public int position;
    /**
     * In-memory deleted flag copied from a SimpleNote; it is separate from the stored is_deleted
     * column read by getIsDeleted.
     */
    public boolean isDeleted = false;
    public boolean isEdited = false;

    public Note(int type) {
        title = "";
        note = "";
        color = Colors.getRandom().getNumber();
        created_date = System.currentTimeMillis();
        modified_date = System.currentTimeMillis();
        setType(type);
    }

    /**
     * Creates a type 1 entry for an ingredient; unlike the other constructors it leaves color at
     * 0. When isToEnd is false it takes a position one below NoteDB.getMinPositionInList(), e.g.
     * -1 when that returns 0, so compareTo puts it first; otherwise the position stays 0.
     */
    public Note(Ingredient i, boolean isToEnd) {
        title = "";
        setIngredient(i);
        created_date = System.currentTimeMillis();
        modified_date = System.currentTimeMillis();
        type = 1;
        if (!isToEnd)
            position_in_list = NoteDB.getMinPositionInList() - 1;
    }

    /**
     * Builds a type 3 entry from one item of a type 2 parent: ingredient, flags and position come
     * from the item, while _id, recipe data, dates, color and uuid come from the parent, so every
     * entry expanded from one parent carries the same _id.
     */
    public Note(SimpleNote sn, Note note) {
        type = 3;
        _id = note.get_id();
        setIngredient(sn.getIngredient());
        setChecked(sn.isChecked());
        setEdited(sn.isEdited());
        recipe_date = note.recipe_date;
        recipe_id = note.getRecipe_id();
        created_date = note.getCreated_date();
        modified_date = note.getModified_date();
        position = sn.getPosition();
        color = note.getColorNum();
        uuid = note.getUuid();
        isDeleted = sn.isDeleted();
    }

    /**
     * Creates a type 2 note with a fresh random uuid and both dates set to createdDate;
     * recipe_date takes itemRecipes.toString(), and the itemRecipes field is left for checkData to
     * fill on demand.
     */
    public Note(String title, String note, ItemRecipes itemRecipes, int color, long createdDate) {
        type = 2;
        this.note = note;
        this.title = title;
        recipe_date = itemRecipes.toString();
        recipe_id = itemRecipes.getId();
        created_date = createdDate;
        modified_date = createdDate;
        this.color = color;
        uuid = UUID.randomUUID().toString();
    }

    /**
     * Type 1 note with a random color and both dates set to now; fromCursor uses it as a blank and
     * overwrites it column by column.
     */
    public Note() {
        type = 1;
        title = "";
        note = "";
        color = Colors.getRandom().getNumber();
        created_date = System.currentTimeMillis();
        modified_date = System.currentTimeMillis();
    }

    /**
     * Builds one Note per row from first to last; each annotated field, _id included, is set from
     * the column of the same name by its type tag, and a field that cannot be set is logged and
     * keeps its constructor value. The cursor is left open for the caller.
     */
    public static List<Note> fromCursor(Cursor cur) {
        List<Note> result = new ArrayList<>();
        if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                Note note = new Note();
                for (Field field : note.getClass().getDeclaredFields()) {
                    final Column fieldEntityAnnotation = field.getAnnotation(Column.class);
                    if (fieldEntityAnnotation != null) {
                        int index = cur.getColumnIndex(fieldEntityAnnotation.name());
                        try {
                            switch (fieldEntityAnnotation.type()) {
                                case "TEXT":
                                    field.set(note, cur.getString(index));
                                    break;
                                case "INTEGER":
                                    field.setInt(note, cur.getInt(index));
                                    break;
                                case "LONG":
                                    field.setLong(note, cur.getLong(index));
                                    break;
                                case "DOUBLE":
                                    field.setDouble(note, cur.getDouble(index));
                                    break;
                                default:
                            }
                        } catch (IllegalAccessException e) {
                            AppLog.error("NoteDB " + e);
                        }
                    }
                }


                result.add(note);
                cur.moveToNext();
            }
        }
        return result;
    }

    /**
     * Reads every row through fromCursor but returns only the first, or null when the cursor has
     * none.
     */
    public static Note oneFromCursor(Cursor cur) {
        List<Note> result = fromCursor(cur);
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * Collects the column values keyed by column name, skipping _id because it is marked isIgnore;
     * a field that fails is logged and left out.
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
                        AppLog.error("NoteDB " + e);
                    } catch (Exception e) {
                        AppLog.error("NoteDB " + e + " " + field.getName());
                    }
                }
            }

        }
        return cv;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int id) {
        this._id = id;
    }

    public int getIs_checked() {
        return is_checked;
    }

    public void setIs_checked(int is_checked) {
        this.is_checked = is_checked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Parses recipe_date anew on each call and returns null when it is null or not valid JSON;
     * unlike getItemRecipes it does not cache the result.
     */
    public ItemRecipes getRecipe_date() {
        ItemRecipes recipe = null;
        if (recipe_date != null) {
            try {
                recipe = ItemRecipes.parse(new JSONObject(recipe_date));
            } catch (JSONException e) {
                AppLog.error(e);
            }
        }
        return recipe;
    }

    public int getPosition_in_list() {
        return position_in_list;
    }

    public void setPosition_in_list(int position_in_list) {
        this.position_in_list = position_in_list;
    }

    public void setRecipe_date(String recipe_date) {
        this.recipe_date = recipe_date;
    }

    public long getCreated_date() {
        return created_date;
    }

    public void setCreated_date(long created_date) {
        this.created_date = created_date;
    }

    public long getModified_date() {
        return modified_date;
    }

    public void setModified_date(long modified_date) {
        this.modified_date = modified_date;
    }

    public Colors getColor() {
        return Colors.get(color);
    }

    public int getColorNum() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isChecked() {
        return this.is_checked == 1;
    }

    public void setChecked(boolean isChecked) {
        this.is_checked = isChecked?1:0;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }

    /**
     * Reads the stored is_deleted column; isDeleted() instead returns the in-memory flag taken
     * from a SimpleNote.
     */
    public boolean getIsDeleted() {
        return is_deleted==1;
    }

    public void setIsDeleted(boolean is_deleted) {
        this.is_deleted = is_deleted?1:0;
    }

    public boolean getIsChanged() {
        return is_changed==1;
    }

    public void setIsChanged(boolean is_changed) {
        this.is_changed = is_changed?1:0;
    }

    public int getPosition() {
        return position;
    }
    public void setPosition(int i) {
        position = i;
    }
    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Gson yields null for an empty or null string, so a note whose ingredient was never set
     * returns null.
     */
    public Ingredient getIngredient() {
        return new Gson().fromJson(ingredient,Ingredient.class);
    }

    public void setIngredient(Ingredient ingredient) {
        this.ingredient = new Gson().toJson(ingredient);
    }

    /**
     * Returns the stored recipe_id; the checkData call only fills the itemRecipes cache and does
     * not change the returned value.
     */
    public Integer getRecipe_id() {
        checkData();
        return recipe_id;
    }

    /**
     * Parses recipe_date into itemRecipes once; any failure is logged and leaves itemRecipes null,
     * so the next call tries again.
     */
    private void checkData() {
        try {
            if(itemRecipes == null && recipe_date != null) {
                itemRecipes = ItemRecipes.parse(new JSONObject(recipe_date));
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    public ItemRecipes getItemRecipes() {
        checkData();
        return itemRecipes;
    }

    public void setItemRecipes(ItemRecipes itemRecipes) {
        this.itemRecipes = itemRecipes;
    }

    /**
     * Packs the SimpleNote list as JSON into the note text and takes the title from the recipe,
     * giving a type 2 note dated now.
     */
    public static Note generate(ArrayList<SimpleNote> list, ItemRecipes itemRecipes, Colors color) {
        return new Note(itemRecipes.getTitle(), new Gson().toJson(list), itemRecipes, color.getNumber(), System.currentTimeMillis());
    }

    @Override
    public String toString() {
        return "Note{" +
                "_id=" + _id +
                ", is_checked=" + is_checked +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", note='" + note + '\'' +
                ", recipe_date='" + recipe_date + '\'' +
                ", created_date=" + created_date +
                ", modified_date=" + modified_date +
                ", color=" + color +
                ", uuid='" + uuid + '\'' +
                ", itemRecipes=" + itemRecipes +
                '}';
    }

    public void attach(Intent intent) {
        attach(intent, this);
    }

    /**
     * Writes the given note, not this, under the key note_data, non-column fields included. Below
     * LOLLIPOP_MR1 a fixed date format is used, and detach picks its Gson by the same SDK check,
     * so both sides on one device agree.
     */
    public void attach(Intent intent, Note note) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent.putExtra("note_data", new Gson().toJson(note));
        } else {
            intent.putExtra("note_data",
                    new GsonBuilder().setDateFormat("MMM d, yyyy kk:mm:ss")
                            .create()
                            .toJson(note));
        }
    }

    /**
     * Returns null when the Intent has no extras or no note_data key.
     */
    public static Note detach(Intent intent){
        if(intent.getExtras()!=null && intent.getExtras().containsKey("note_data")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return new Gson().fromJson(intent.getExtras().getString("note_data"),Note.class);
            } else {
                return new GsonBuilder().setDateFormat("MMM d, yyyy kk:mm:ss")
                        .create()
                        .fromJson(intent.getExtras().getString("note_data"), Note.class);
            }
        } else return null;
    }

    /**
     * Orders by position_in_list ascending, e.g. -1 before 0; equal positions compare as 0.
     */
    @Override
    public int compareTo(@NonNull Note another) {
        return Integer.valueOf(getPosition_in_list()).compareTo(another.getPosition_in_list());
    }

    /**
     * Opens an input dialog on the current ingredient; when the listener receives a new one it
     * replaces the ingredient and saves, which also updates modified_date.
     */
    public void edit(Activity activity) {
        DialogUtils.showInputTextDialog(activity, getIngredient(), new OnEventCreateListener() {
            @Override
            public void onCreate(Ingredient text) {
                Note.this.setIngredient(text);
                Note.this.save();
            }
        });
    }

    public void delete() {
        if(getType()==3) NoteDB.deleteOne(this);
        else NoteDB.delete(this);
    }

    /**
     * Stamps modified_date before writing so the stored time reflects this save; type 3 entries go
     * to NoteDB.updateOne.
     */
    public void save() {
        modified_date = System.currentTimeMillis();
        if (type == 3) NoteDB.updateOne(this);
        else NoteDB.update(this);
    }

    public void create() {
        NoteDB.save(this);
    }

    /**
     * Parses the note text as a JSON array of SimpleNote; a parse failure is logged and gives an
     * empty list, while an empty note string gives null.
     */
    public List<SimpleNote> getList() {
        List<SimpleNote> list = null;
        try {
            Type t = new TypeToken<ArrayList<SimpleNote>>() {
            }.getType();
            list = new Gson().fromJson(note, t);
        } catch (Exception e) {
            AppLog.error(e);
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<SimpleNote> list) {
        note = new Gson().toJson(list);
    }

    /**
     * Expands a type 2 note into type 3 entries, one per item not marked deleted, in list order;
     * e.g. three items with one deleted give two entries.
     */
    public static ArrayList<Note> generateList(Note complexNote) {
        ArrayList<Note> list = new ArrayList<>();
        for(SimpleNote sn : complexNote.getList()) {
            if(!sn.isDeleted())
                list.add(new Note(sn,complexNote));
        }
        return list;
    }

    /**
     * True only when recipe_date parses; it also fills the itemRecipes cache as a side effect.
     */
    public boolean isRecipeDataHave() {
        checkData();
        return itemRecipes != null;
    }
}
