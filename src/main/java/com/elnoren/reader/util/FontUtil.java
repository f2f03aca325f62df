package com.elnoren.reader.util;

import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.epub.db.MarkDatabase;

import android.content.Context;

import com.elnoren.reader.AppStorage;

import java.io.File;

/**
 * Font files and the cached list of online fonts.
 */
public class FontUtil {

    private static final String PREFS_NAME = "lib_reader_fonts";
    private static final String KEY_FONT_LIST = "font_list";

    /** The text sizes the reader offers, smallest first; the index is the zoom level. */
    private static final int[] FONT_SIZES = {14, 16, 18, 20, 22, 24, 26};

    public enum Language { ZH, EN }

    public static int getDefaultFontSize() {
        // Level 2, which is 18.
        return FONT_SIZES[2];
    }

    public static int getFontSizeByIndex(int index) {
        // Out-of-range levels are clamped: -1 gives 14 and 9 gives 26.
        return FONT_SIZES[Math.max(0, Math.min(index, FONT_SIZES.length - 1))];
    }

    /** The zoom level of a size: the nearest size at or above it. */
    public static int getFontIndexBySize(int size) {
        // For example, 17 gives level 2 (18), 14 gives 0, and anything above 26 gives 6.
        for (int i = 0; i < FONT_SIZES.length; i++) {
            if (FONT_SIZES[i] >= size) {
                return i;
            }
        }
        return FONT_SIZES.length - 1;
    }

    /** The downloaded file of the font with this object id, null when it was never downloaded. */
    public static String getFontPathFromDb(Context context, String objectId) {
        // A null id returns before the database is opened.
        if (objectId == null) {
            return null;
        }
        BookFont font = MarkDatabase.getInstance(context).findFont(objectId);
        return font == null ? null : font.getFontPath();
    }

    /** The built-in font of a language: the system font the engine falls back to. */
    public static String getLanguageFontPath(Context context, Language language) {
        return "/system/fonts/" + (language == Language.ZH ? "NotoSansCJK-Regular.ttc" : "Roboto-Regular.ttf");
    }

    /** The downloaded font file with this name (objectId.suffix). */
    public static File getFontFile(Context context, String fileName) {
        // Uses the same directory and objectId.suffix naming that BaseFontDownloader writes.
        return new File(AppStorage.getFontDirectory(context), fileName);
    }

    /** The font list JSON last loaded from the server, null if none. */
    public static String loadFontListKey(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_FONT_LIST, null);
    }

    public static void saveFontListKey(Context context, String json) {
        // apply writes to disk in the background, but a following load already sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_FONT_LIST, json).apply();
    }
}
