/*
 * Static helpers over one private SharedPreferences file. Every write goes through apply, so the
 * new value is visible to reads at once and is written to disk in the background. get and put
 * choose the typed accessor from the runtime type of the default or of the value.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's one SharedPreferences file. {@link #get} and {@link #put} keep the
 * type of the value (String, Integer, Long, Boolean, Float).
 */
public class PrefsUtil {

    /**
     * Renaming this file name would make every read start from a new, empty file.
     */
    private static final String PREFS_NAME = "elnoren_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The stored value of the default value's type, or the default value. */
    public static Object get(Context context, String key, Object defValue) {
        SharedPreferences sp = prefs(context);
        // The type comes from defValue, not from what is stored. For example, get(ctx, "n", 0)
        // returns an Integer. Reading with a default of a different type than the stored one
        // throws ClassCastException.
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // Any other default, such as a Double, is read as a String, using its toString as the
        // fallback. A null default gives null for a missing key.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its toString. For example, Double 1.5 is stored as "1.5"
            // and reads back as a String.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply does not report whether the write to disk succeeded.
        editor.apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
