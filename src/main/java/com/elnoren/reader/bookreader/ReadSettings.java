package com.elnoren.reader.bookreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

/**
 * The book reader's settings, kept across books: lightness (-1: the system's), page mode
 * (0 single, 1 flip, 2 scroll), read mode (0 normal, 1 night, 2 white), screen-off mode, the EPUB
 * read mode and colour, and the orientation.
 */
public class ReadSettings {
    private final SharedPreferences prefs;

    public ReadSettings(Context context) {
        // One preferences file for every book, so settings carry over from one book to the next.
        prefs = context.getSharedPreferences("readerex_settings", Context.MODE_PRIVATE);
    }

    private void put(String key, int value) {
        // apply writes to disk in the background; a read right after already sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public int getLightness() {
        // -1 means follow the system brightness.
        return prefs.getInt("lightness", -1);
    }

    public void setLightness(int value) {
        put("lightness", value);
    }

    public int getPageMode() {
        return prefs.getInt("pageMode", 0);
    }

    public void setPageMode(int value) {
        put("pageMode", value);
    }

    public int getReadMode() {
        return prefs.getInt("readMode", 0);
    }

    public void setReadMode(int value) {
        put("readMode", value);
    }

    public int getScreenCloseMode() {
        // Defaults to mode 1 when nothing is saved.
        return prefs.getInt("screenCloseMode", 1);
    }

    public void setScreenCloseMode(int value) {
        put("screenCloseMode", value);
    }

    public int getEpubReadMode() {
        return prefs.getInt("epubReadMode", 0);
    }

    public int getEpubColor() {
        return prefs.getInt("epubColor", 0xF5F6F8);
    }

    public void setEpubReadMode(int mode, int color) {
        // Mode and colour go in one edit so they always change together.
        prefs.edit().putInt("epubReadMode", mode).putInt("epubColor", color).apply();
    }

    /** Books shown one page at a time only, never scrolled. */
    public boolean isSinglePageOnly() {
        // No setter in this class; false unless the key is written elsewhere.
        return prefs.getBoolean("singlePageOnly", false);
    }

    public int getOrientation() {
        // Portrait until the user picks another orientation.
        return prefs.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setOrientation(int value) {
        put("orientation", value);
    }
}
