package com.elnoren.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.AppContextHolder;

/**
 * The old reader's shared database (reader.db): the book notes of {@code BookNoteDao}. It is
 * opened on first use from the application context; null before the application has started.
 */
public class SettingsChangedListener {

    private static SQLiteDatabase database;

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = AppContextHolder.getContext();
        if (database == null && context != null) {
            database = new SQLiteOpenHelper(context, "reader.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS bookNote (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "bookID TEXT, fileID INTEGER, bcontentID INTEGER, econtentID INTEGER, "
                            + "boffset INTEGER, eoffset INTEGER, type INTEGER, color INTEGER, "
                            + "time INTEGER, date INTEGER, note TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return database;
    }
}
