/*
 * Keeps download tasks as rows of a download_task table in the app's shared database, and reads or
 * deletes them by id. One instance exists per process. It creates the table when first
 * constructed, because the helper's onCreate creates only the resource table.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.dao.AppDbHelper;

/**
 * The download center's task list, kept in the download_task table (created here on first use).
 */
public class DownloadManager {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS download_task ("
            + "id TEXT PRIMARY KEY, title TEXT, url TEXT, filePath TEXT, cover TEXT, extra TEXT, "
            + "state INTEGER)";

    private static DownloadManager instance;

    /**
     * A shared helper, so this table lives in the same database file as the tables of the other
     * DAOs.
     */
    private final AppDbHelper dbHelper;

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to an activity.
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadManager(Context context) {
        dbHelper = AppDbHelper.getInstance(context);
        // IF NOT EXISTS makes this harmless on every start after the first.
        dbHelper.getWritableDb().execSQL(CREATE_TABLE);
    }

    /** The task with this id, or null. */
    public DownloadTask getTask(String id) {
        Cursor cursor = dbHelper.getReadableDb().query("download_task",
                new String[]{"id", "title", "url", "filePath", "cover", "extra", "state"},
                "id = ?", new String[]{id}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // The column indices follow the projection order above: id, title, url, filePath,
                // cover, extra, state.
                return new DownloadTask(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6));
            }
            return null;
        } finally {
            // Runs on both returns, so the cursor is closed whether or not a row was found.
            cursor.close();
        }
    }

    /** Removes the task of the same id. */
    public void deleteTask(DownloadTask task) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        // Only the id of the given task is used; if no row has that id, nothing is deleted.
        db.delete("download_task", "id = ?", new String[]{task.getId()});
    }
}
