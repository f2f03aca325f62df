package com.elnoren.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small reader state kept in preferences: the last synced mark versions per book and whether the
 * first-run guide was shown.
 */
public class LocalIdUtil {

    private static final String PREFS_NAME = "lib_reader_local_id";
    private static final String KEY_GUIDE = "guide_shown";
    /**
     * Separate prefixes keep a book's note and bookmark versions apart; the book id completes each
     * key.
     */
    private static final String PAGE_MARK_PREFIX = "page_mark_version_";
    private static final String BOOK_MARK_PREFIX = "book_mark_version_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Saves the last synced note (page mark) version of a book. */
    public static void save(Context context, String bookId, long lastValue) {
        // Stored as a long, so it must always be read with getLong.
        prefs(context).edit().putLong(PAGE_MARK_PREFIX + bookId, lastValue).apply();
    }

    /** The last synced note version of a book, 0 when never synced. */
    public static long getPageMarkVersion(Context context, String bookId) {
        return prefs(context).getLong(PAGE_MARK_PREFIX + bookId, 0);
    }

    /** Saves the last synced bookmark version of a book. */
    public static void saveLastValue(Context context, String bookId, long lastValue) {
        prefs(context).edit().putLong(BOOK_MARK_PREFIX + bookId, lastValue).apply();
    }

    /** The last synced bookmark version of a book, 0 when never synced. */
    public static long getBookMarkVersion(Context context, String bookId) {
        return prefs(context).getLong(BOOK_MARK_PREFIX + bookId, 0);
    }

    public static void markGuideShown(Context context) {
        // Stored as an int. getGuideFlag must keep reading it with getInt, or the preference read
        // throws.
        prefs(context).edit().putInt(KEY_GUIDE, 1).apply();
    }

    /** 1 once the guide was shown, else 0. */
    public static int getGuideFlag(Context context) {
        return prefs(context).getInt(KEY_GUIDE, 0);
    }
}
