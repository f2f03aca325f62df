package com.elnoren.reader.util;

import android.content.Context;

import com.elnoren.reader.AppStorage;

import java.io.File;

/**
 * Font files and the cached list of online fonts.
 */
public class FontUtil {

    private static final String PREFS_NAME = "lib_reader_fonts";
    private static final String KEY_FONT_LIST = "font_list";

    /** The downloaded font file with this name (objectId.suffix). */
    public static File getFontFile(Context context, String fileName) {
        return new File(AppStorage.getFontDirectory(context), fileName);
    }

    /** The font list JSON last loaded from the server, null if none. */
    public static String loadFontListKey(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_FONT_LIST, null);
    }

    public static void saveFontListKey(Context context, String json) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_FONT_LIST, json).apply();
    }
}
