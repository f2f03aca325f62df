package com.elnoren.util;

import android.content.Context;

/**
 * Reads and writes single values in a named SharedPreferences file.
 */
public class PreferenceUtil {

    public static void put(Context context, String name, String key, int value) {
        // apply() writes to disk in the background. A read made right after already sees the new
        // value.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        // Gives defValue when the key is absent from the file.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
