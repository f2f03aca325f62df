/*
 * Room database holding per-user preferences and reading records. It is opened once per process
 * through getInstance and upgraded from schema 1 to 2 by a migration that adds font columns.
 */
package com.elnoren.reader.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import android.content.Context;
import androidx.annotation.NonNull;

@Database(entities = {Preference.class, ReadingRecord.class}, exportSchema = false, version = 2)
public abstract class CReaderDatabase extends RoomDatabase {

    public abstract PreferenceDao preferenceDao();

    public abstract ReadingRecordDao readingRecordDao();

    // Declared volatile so the double-checked locking in getInstance publishes a fully built
    // instance to other threads.
    private static volatile CReaderDatabase INSTANCE;

    public static CReaderDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (CReaderDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is used so the singleton keeps no reference to the
                    // caller's shorter-lived context.
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    private static CReaderDatabase buildDatabase(final Context context) {
        return Room.databaseBuilder(context,
                CReaderDatabase.class, "creader.db")
                .addMigrations(MIGRATION_1_2)
                .build();
    }

    public static final String DATABASE_NAME = "creader.db";

    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The columns are added as nullable, matching the TEXT columns without NOT NULL that
            // the schema check expects for fontId_ZH and fontId_EN.
            database.execSQL("ALTER TABLE Preference ADD COLUMN fontId_ZH TEXT");
            database.execSQL("ALTER TABLE Preference ADD COLUMN fontId_EN TEXT");
        }
    };
}
