/*
 * Wraps the app's default SharedPreferences in static helpers and names the keys the app stores,
 * such as the account email, token and title. init must be called with a Context first. Before
 * that, the putString overloads return false without writing, while the other getters and setters
 * dereference the unset field and throw.
 */
package com.veldavo.povarenok.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veldavo.povarenok.data.UserData;

/**
 * wrapper over shared preferences
 */

public class Preferences {
    public static final String EMAIL = "EMAIL";
    public static final String TOKEN = "TOKEN";
    public static final String INVITE_TOKEN = "invite_token";
    public static final String TITLE = "title";
    public static final String EMAIL_ID = "emailid";
    public static final String WAS_LAUNCHED_BEFORE = "WAS_LAUNCHED_BEFORE";
    public static final String IS_BACK_FROM_COOKBOOK_RECIPE = "isBackFromCookBookRecipe";
    public static final String IS_COOKBOOK_UPDATED = "isCookBookUpdated";
    public static final String IS_LOGIN = "IS_LOGIN";

    public static Context context;
    static SharedPreferences preferences;

    public static void init(Context context) {
        Preferences.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean putString(String key, String string, boolean isIgnored) {
        boolean saved;
        // Returns false when init hasn't run; otherwise the write is applied in the background
        // through apply().
        if (preferences == null || preferences.edit() == null) {
            saved = false;
        } else {
            preferences.edit().putString(key, string).apply();
            saved = true;
        }

        return saved;
    }


    public static boolean putString(String key, String string) {
        boolean saved;
        if (preferences == null || preferences.edit() == null) {
            saved = false;
        } else {
            preferences.edit().putString(key, string).apply();
            saved = true;
        }

        return saved;
    }

    public static String getString(String key) {
        // A missing key reads as an empty string.
        return preferences.getString(key, "");
    }


    public static void putBoolean(String key, boolean bool) {
        preferences.edit().putBoolean(key, bool).apply();
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultBool) {
        return preferences.getBoolean(key, defaultBool);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defVal) {
        return preferences.getLong(key, defVal);
    }

    /**
     * Reads through the given Context rather than the field set by init, so it works before init.
     */
    public static boolean getBoolean(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean b, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, b).apply();
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Only a non-empty token, email or name is written, so an empty field in userData leaves the
     * stored value as it was. A null userData writes nothing.
     */
    public static void saveUserData(UserData userData) {
        if (userData != null) {
            if (!userData.getToken().equals("")) {
                putString(TOKEN, userData.getToken());
            }
            if (!userData.getMail().equals("")) {
                putString(EMAIL, userData.getMail());
            }
            if (!userData.getName().equals("")) {
                putString(TITLE, userData.getName());
            }
        }
    }

    /**
     * True only when email, title and token are all present and non-empty; the empty strings
     * written at logout make this false.
     */
    public static boolean isUserDateExist() {
        return isNotEmpty(EMAIL) && isNotEmpty(TITLE) && isNotEmpty(TOKEN);
    }

    private static boolean isNotEmpty(String name) {
        boolean exist;
        String s;

        // contains alone isn't enough, since logout stores an empty string instead of removing the
        // key.
        exist = preferences.contains(name);
        s = preferences.getString(name, "");
        exist = exist && !s.equals("");

        return exist;
    }
}
