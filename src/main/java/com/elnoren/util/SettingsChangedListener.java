/*
 * Opens reader.db lazily with the context from AppContextHolder and hands out one shared writable
 * connection. It opens again whenever that context object changes. On first creation, the helper's
 * onCreate makes five tables. Callers share the returned database and must not assume it is
 * non-null.
 */
package com.elnoren.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.AppContextHolder;

/**
 * The old reader's shared database (reader.db): the book notes of {@code BookNoteDao}, the books,
 * shelf, recent books and bookmarks of the book reader. It is
 * opened on first use from the application context; null before the application has started.
 */
public class SettingsChangedListener {

    /**
     * The open connection, shared by every caller.
     */
    private static SQLiteDatabase database;
    /**
     * The context the cached connection was opened with, compared by identity.
     */
    private static Context openedFor;

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = AppContextHolder.getContext();
        // With a null context, nothing is opened and the cached value, possibly null, is returned.
        if (context != null && (database == null || openedFor != context)) {
            openedFor = context;
            database = new SQLiteOpenHelper(context, "reader.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Notes span a range from bcontentID/boffset to econtentID/eoffset; there may
                    // be many rows per book.
                    db.execSQL("CREATE TABLE IF NOT EXISTS bookNote (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "bookID TEXT, fileID INTEGER, bcontentID INTEGER, econtentID INTEGER, "
                            + "boffset INTEGER, eoffset INTEGER, type INTEGER, color INTEGER, "
                            + "time INTEGER, date INTEGER, note TEXT)");
                    // book, shelf and recentBook are keyed by ssid, so each holds at most one row
                    // per book.
                    db.execSQL("CREATE TABLE IF NOT EXISTS book (ssid TEXT PRIMARY KEY, bookType INTEGER, "
                            + "bookProtocol TEXT, startPage INTEGER, pageNum INTEGER)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS shelf (ssid TEXT PRIMARY KEY, time INTEGER)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS recentBook (ssid TEXT PRIMARY KEY, pageType INTEGER, "
                            + "pageNo INTEGER, startPage INTEGER, pageCount INTEGER, fromType INTEGER, extInfo TEXT, "
                            + "time INTEGER)");
                    // Bookmarks get their own row ids, so a book can have many.
                    db.execSQL("CREATE TABLE IF NOT EXISTS bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, "
                            + "content TEXT, pageType INTEGER, pageNo INTEGER, firstWord TEXT, noteId TEXT, time INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return database;
    }
}
