/*
 * Stores book-reader bookmarks as rows of the bookmark table in the database that
 * SettingsChangedListener.getDatabase returns, which is looked up afresh on each call. addBookmark
 * checks existBookmark first and skips a page that already has a mark for the same ssid, pageType
 * and pageNo. deleteBookmark removes rows either by that triple or by row id.
 */
package com.elnoren.reader.bookreader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.util.SettingsChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The book reader's bookmarks, kept in the reader's database: a book's page, the text it starts
 * with and the record of its first word.
 */
public class BookmarkManager {

    /** A stored bookmark. */
    public static class Bookmark {
        /**
         * Row id, the _id that deleteBookmark(long) takes.
         */
        public long id;
        public String content;
        public int pageType;
        public int pageNo;
        public long time;
    }

    private SQLiteDatabase db() {
        return SettingsChangedListener.getDatabase();
    }

    /**
     * Returns -1 when the page already has a bookmark, otherwise the row id from
     * SQLiteDatabase.insert, which is also -1 if the insert fails; time is stamped here in epoch
     * milliseconds.
     */
    public long addBookmark(String ssid, String content, int pageType, int pageNo, String firstWord, String noteId) {
        if (existBookmark(ssid, pageType, pageNo)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("content", content);
        values.put("pageType", pageType);
        values.put("pageNo", pageNo);
        values.put("firstWord", firstWord);
        values.put("noteId", noteId);
        values.put("time", System.currentTimeMillis());
        return db().insert("bookmark", null, values);
    }

    /**
     * True when at least one matching row was deleted.
     */
    public boolean deleteBookmark(String ssid, int pageType, int pageNo) {
        return db().delete("bookmark", "ssid = ? AND pageType = ? AND pageNo = ?",
                new String[]{ssid, String.valueOf(pageType), String.valueOf(pageNo)}) > 0;
    }

    public boolean deleteBookmark(long id) {
        return db().delete("bookmark", "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean existBookmark(String ssid, int pageType, int pageNo) {
        try (Cursor c = db().rawQuery("SELECT _id FROM bookmark WHERE ssid = ? AND pageType = ? AND pageNo = ?",
                new String[]{ssid, String.valueOf(pageType), String.valueOf(pageNo)})) {
            return c.moveToFirst();
        }
    }

    /** The book's bookmarks by page. */
    public List<Bookmark> getBookmarks(String ssid) {
        List<Bookmark> list = new ArrayList<>();
        // The column order of this select fixes indexes 0 to 4 read below; an unknown ssid gives
        // an empty list.
        try (Cursor c = db().rawQuery("SELECT _id, content, pageType, pageNo, time FROM bookmark WHERE ssid = ? ORDER BY pageNo",
                new String[]{ssid})) {
            while (c.moveToNext()) {
                Bookmark b = new Bookmark();
                b.id = c.getLong(0);
                b.content = c.getString(1);
                b.pageType = c.getInt(2);
                b.pageNo = c.getInt(3);
                b.time = c.getLong(4);
                list.add(b);
            }
        }
        return list;
    }
}
