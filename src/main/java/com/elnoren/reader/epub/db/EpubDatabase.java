/*
 * Declares the Room database holding bookmarks, notes and fonts at schema version 2. It keeps one
 * instance per process and has a migration that adds the font table to version 1 files.
 */
package com.elnoren.reader.epub.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import android.content.Context;

import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

@Database(entities = {BookMarks.class, PageMark.class, BookFont.class}, version = 2, exportSchema = false)
public abstract class EpubDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "creader_epub.db";
    private static volatile EpubDatabase INSTANCE;

    abstract public MarkDao getMarkDao();

    abstract public NoteDao getNoteDao();

    abstract public BookFontDao getBookFontDao();

    // Keeps the application context rather than the caller's, so the single instance can outlive
    // any activity. The inner null check means the database is built only once.
    static synchronized EpubDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (EpubDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    private static EpubDatabase buildDatabase(Context appContext) {
        // Queries may run on the main thread. Opening a version 1 file applies MIGRATION_1_2
        // first.
        return Room.databaseBuilder(appContext, EpubDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2)
                .build();
    }

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@io.reactivex.annotations.NonNull SupportSQLiteDatabase database) {
            // This column list must match the bookFont shape that validateMigration checks after
            // migrating, down to the NOT NULL flags and the primary key; otherwise opening throws
            // IllegalStateException.
            database.execSQL("CREATE TABLE IF NOT EXISTS `bookFont` (" +
                    "`id` INTEGER NOT NULL, " +
                    "`name` TEXT, " +
                    "`downloadLink` TEXT, " +
                    "`fileSize` INTEGER NOT NULL, " +
                    "`objectId` TEXT, " +
                    "`suffix` TEXT, " +
                    "`image_2x` TEXT, " +
                    "`image_3x` TEXT, " +
                    "`breakPoint` INTEGER NOT NULL, " +
                    "`fontPath` TEXT, " +
                    "`downLoadState` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`id`))");
        }
    };

}
