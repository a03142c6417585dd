/*
 * Loads Typeface objects from the assets "font/" folder and caches them by file name, so each font
 * is created once per process. Lookup and loading run inside one synchronized block on the cache.
 * When loading fails the error is logged and nothing is cached, so get returns null and the next
 * call tries again.
 */
package com.veldavo.povarenok.util;

import android.content.Context;
import android.graphics.Typeface;

import com.veldavo.povarenok.AppLog;

import java.util.Hashtable;

public class Typefaces {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, FontType type) {
        synchronized (cache) {
            String fontFullName = type.getFontFile();
            if (!cache.containsKey(fontFullName)) {
                try {
                    Typeface tf = Typeface.createFromAsset(c.getAssets(), "font/" + fontFullName);
                    cache.put(fontFullName, tf);
                } catch (Exception e) {
                    AppLog.error("UI + Font files cannot be found.");
                }
            }
            return cache.get(fontFullName);
        }
    }

    /**
     * Maps the int through FontType.get and reuses the same cache.
     */
    public static Typeface get(Context c, int type) {
        return get(c, FontType.get(type));
    }
}
