/*
 * Holds one recipe's list data. parse reads it from a JSON object, and toString writes it back
 * with the same keys, so a stored string comes back intact through parse. A missing or null string
 * field becomes "", a missing or unparseable date becomes null, and an object without an id gives
 * no recipe at all. compareTo puts newer recipes first and breaks ties by ascending id.
 */
package com.veldavo.povarenok.data;

import com.veldavo.povarenok.AppLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Рецепт из списка. id == -1 означает строку-заглушку "загрузка еще".
 * toString() отдает JSON, который parse() читает обратно целиком
 * (так рецепт хранится в LocalRecipeDB и в заметках).
 */
public class ItemRecipes implements Serializable, Comparable<ItemRecipes> {

    /**
     * parseDate and toString share this pattern, so a date that is written can be read back.
     * Locale.US keeps the format independent of the device locale.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public int id;
    public String title = "";
    public Date date;
    public String preview = "";
    public String author = "";
    public int comment;
    public int like;
    public int score;
    public String photoPath = "";
    public String bigPhotoPath = "";
    public boolean isSaved = false;
    // Страница рецепта, сохраненная для просмотра без сети
    public String html;

    public ItemRecipes() {
    }

    /**
     * Разбор рецепта из JSON сервера или из toString().
     *
     * @return null, если объекта нет или у него нет id
     */
    public static ItemRecipes parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // -1 stands for both a missing id and the loading placeholder, so JSON whose id is -1 is
        // rejected as well.
        int id = json.optInt("id", -1);
        if (id == -1) {
            return null;
        }
        ItemRecipes recipe = new ItemRecipes();
        recipe.id = id;
        recipe.title = getString(json, "title");
        recipe.date = parseDate(getString(json, "date"));
        recipe.preview = getString(json, "preview");
        recipe.author = getString(json, "author");
        recipe.comment = json.optInt("comment");
        recipe.like = json.optInt("like");
        recipe.score = json.optInt("score");
        recipe.photoPath = getString(json, "photo");
        recipe.bigPhotoPath = getString(json, "big_photo");
        recipe.isSaved = json.optBoolean("is_saved", false);
        // html stays null when the key is missing or JSON null, and toString then leaves the key
        // out as well.
        if (json.has("html") && !json.isNull("html")) {
            recipe.html = json.optString("html");
        }
        return recipe;
    }

    // Строка по ключу; отсутствующее значение или null дают ""
    private static String getString(JSONObject json, String key) {
        // isNull is true for a missing key and for a JSON null, and both give "".
        if (json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    private static Date parseDate(String value) {
        if (value.isEmpty()) {
            return null;
        }
        try {
            // Creates a new SimpleDateFormat on each call because instances are not thread-safe.
            // "2015-03-08 12:30:00" parses; "08.03.2015" throws ParseException, which is logged
            // and gives null.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value);
        } catch (ParseException e) {
            AppLog.error(e);
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Сначала более новые рецепты, при равной дате - по id.
     */
    @Override
    public int compareTo(ItemRecipes another) {
        // The operands are swapped so a later date sorts first. A dated recipe comes before an
        // undated one. When both dates are null or equal, the order falls back to id.
        if (date != null && another.date != null) {
            int result = another.date.compareTo(date);
            if (result != 0) {
                return result;
            }
        } else if (date != null) {
            return -1;
        } else if (another.date != null) {
            return 1;
        }
        // Compares ids without subtracting them, so extreme values cannot overflow. Ids 5 and 9
        // with the same date put 5 first.
        return id < another.id ? -1 : (id == another.id ? 0 : 1);
    }

    /**
     * @return JSON с теми же ключами, что у сервера
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            // A null date is left out, and parse reads the missing key back as null.
            if (date != null) {
                json.put("date", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date));
            }
            json.put("preview", preview);
            json.put("author", author);
            json.put("comment", comment);
            json.put("like", like);
            json.put("score", score);
            json.put("photo", photoPath);
            json.put("big_photo", bigPhotoPath);
            json.put("is_saved", isSaved);
            if (html != null) {
                json.put("html", html);
            }
        } catch (JSONException e) {
            AppLog.error(e);
        }
        return json.toString();
    }
}
