package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.dao.AppDbHelper;
import com.gartetor.common.ImageItem;

/**
 * Photos the app itself has just taken, in the app database, so an editor can offer the latest
 * one ("add the picture you just took?"). Each row: the taker's key, the file path and the time.
 */
public class RecentPictureDao {

    private static final String TABLE = "recent_picture";
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "pictureKey TEXT, imagePath TEXT, tokenTime INTEGER)";

    private SQLiteDatabase db;

    /**
     * Must run before getLatestImage. The table is created on first use, and repeats are harmless
     * because of IF NOT EXISTS.
     */
    public void open(Context context) {
        db = AppDbHelper.getInstance(context).getWritableDb();
        db.execSQL(CREATE);
    }

    /**
     * Drops this DAO's hold on the database; the shared database itself stays open.
     */
    public void close() {
        // After this, call open again before getLatestImage; saveToRecent opens by itself.
        db = null;
    }

    /**
     * The picture taken last, or null when there is none.
     */
    public ImageItem getLatestImage() {
        // Returns the newest row by tokenTime, whatever its pictureKey.
        Cursor cursor = db.query(TABLE, new String[]{"imagePath", "tokenTime"}, null, null, null, null,
                "tokenTime DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ImageItem item = new ImageItem();
            item.setImagePath(cursor.getString(0));
            item.setTokenTime(cursor.getLong(1));
            return item;
        } finally {
            cursor.close();
        }
    }

    /**
     * Records a picture just taken at path, now.
     */
    public void saveToRecent(Context context, String key, String path) {
        // Opens on every call, so no earlier open is needed.
        open(context);
        // Every call adds a row; no row is ever replaced.
        db.execSQL("INSERT INTO " + TABLE + " (pictureKey, imagePath, tokenTime) VALUES (?, ?, ?)",
                new Object[]{key, path, System.currentTimeMillis()});
    }
}
