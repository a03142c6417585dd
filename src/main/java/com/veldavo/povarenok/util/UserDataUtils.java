/*
 * Reads stored user data from SharedPreferences; a user counts as present only when EMAIL holds a
 * non-empty string. getUserData then returns token, email and title with "" for any missing key,
 * and null when no user is present.
 */
package com.veldavo.povarenok.util;

import android.content.SharedPreferences;

import com.veldavo.povarenok.data.UserData;

public class UserDataUtils {

    private static boolean isNotEmpty(SharedPreferences preferences, String key) {
        return preferences.contains(key) && !preferences.getString(key, "").equals("");
    }

    public static boolean isUserDateExist(SharedPreferences preferences) {
        return isNotEmpty(preferences, "EMAIL");
    }

    public static UserData getUserData(SharedPreferences preferences) {
        return isUserDateExist(preferences) ? new UserData(
                preferences.getString("TOKEN", ""),
                preferences.getString("EMAIL", ""),
                preferences.getString("title", "")) : null;
    }
}
