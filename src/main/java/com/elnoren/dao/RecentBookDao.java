/*
 * Writes a book's reading place and source into the recentBook table with the current time, and
 * fills in its page count separately.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.document.Book;
import com.elnoren.util.SettingsChangedListener;

/**
 * The books read lately: where each was left and where it came from (fromType 1: a book address,
 * 2: another source, extInfo its details).
 */
public class RecentBookDao {

    public void saveRecentBook(Book book) {
        ContentValues values = new ContentValues();
        values.put("ssid", book.ssid);
        values.put("pageType", book.pageType);
        values.put("pageNo", book.pageNo);
        values.put("startPage", book.startPage);
        values.put("fromType", book.fromType);
        values.put("extInfo", book.extInfo);
        values.put("time", System.currentTimeMillis());
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        // A null ssid goes straight to insert; otherwise the matching row is updated, and only
        // when none matched is a row inserted, replacing any row it clashes with.
        if (book.ssid == null || db.update("recentBook", values, "ssid = ?", new String[]{book.ssid}) == 0) {
            db.insertWithOnConflict("recentBook", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void updatePageCount(String ssid, int pageCount) {
        ContentValues values = new ContentValues();
        values.put("pageCount", pageCount);
        // Changes just pageCount; with no row for this ssid nothing is written.
        SettingsChangedListener.getDatabase().update("recentBook", values, "ssid = ?", new String[]{ssid});
    }
}
