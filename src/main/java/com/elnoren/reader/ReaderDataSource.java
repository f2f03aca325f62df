/*
 * Fronts the reader database as one process-wide instance: the two get methods hand back the DAOs'
 * LiveData queries unchanged, and the two save methods queue insert-or-replace calls on one
 * background thread, so they return at once and run in the order they were called.
 */
package com.elnoren.reader;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.elnoren.reader.db.CReaderDatabase;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reader's preferences and reading positions, kept in {@link CReaderDatabase}. Reads are
 * LiveData; writes run off the main thread.
 */
public class ReaderDataSource {

    /**
     * Volatile, so a thread that sees it non-null in the unlocked check also sees the fully
     * constructed object.
     */
    private static volatile ReaderDataSource instance;

    private final CReaderDatabase database;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ReaderDataSource(Context context) {
        database = CReaderDatabase.getInstance(context);
    }

    public static ReaderDataSource getInstance(Context context) {
        if (instance == null) {
            synchronized (ReaderDataSource.class) {
                if (instance == null) {
                    // Takes the application context, so the instance kept for the whole process
                    // holds no Activity.
                    instance = new ReaderDataSource(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public LiveData<Preference> getPreference(String userId) {
        return database.preferenceDao().getPreference(userId);
    }

    public void savePreference(final Preference preference) {
        executor.execute(() -> database.preferenceDao().insertOrReplace(preference));
    }

    public LiveData<ReadingRecord> getReadingRecord(String userId, String bookId) {
        return database.readingRecordDao().getReadingRecord(userId, bookId);
    }

    public void saveReadingRecord(final ReadingRecord record) {
        executor.execute(() -> database.readingRecordDao().insertOrReplace(record));
    }
}
