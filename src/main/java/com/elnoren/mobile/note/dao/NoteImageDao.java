/*
 * Reads and writes NoteImage rows in the database shared through NoteDbHelper. Lookups by code and
 * by local path both go through queryOne, which maps the first matching row into a new NoteImage.
 * saveImage writes every column with replace-on-conflict, so a save that clashes with a stored row
 * overwrites it. The single instance is built from the application context, so every caller shares
 * one helper.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.NoteImage;

/**
 * Singleton store of note images by code (table note_image of NoteDbHelper): the local file, the
 * uploaded URL and the thumbnail of each image a note's content refers to.
 */
public class NoteImageDao {

    private static NoteImageDao instance;

    private final NoteDbHelper dbHelper;

    private NoteImageDao(Context context) {
        dbHelper = NoteDbHelper.getInstance(context);
    }

    /**
     * Synchronized so that racing first calls still build one instance. Taking the application
     * context keeps the static field from holding an activity.
     */
    public static synchronized NoteImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageDao(context.getApplicationContext());
        }
        return instance;
    }

    public NoteImage getByCode(String code) {
        return queryOne("code = ?", code);
    }

    /**
     * The image stored for a local file, or null.
     */
    public NoteImage getByPath(String localPath) {
        // A null path returns null without any query, because queryOne checks the argument first.
        return queryOne("localPath = ?", localPath);
    }

    /**
     * Inserts the image or replaces the stored one with the same code.
     */
    public boolean saveImage(NoteImage image) {
        ContentValues values = new ContentValues();
        values.put("code", image.getCode());
        values.put("imgUrl", image.getImgUrl());
        values.put("litimg", image.getLitimg());
        values.put("width", image.getWidth());
        values.put("height", image.getHeight());
        values.put("litWidth", image.getLitWidth());
        values.put("litHeight", image.getLitHeight());
        values.put("localPath", image.getLocalPath());
        // The flag is stored as 1 or 0, and queryOne turns it back into a boolean by testing == 1,
        // so only 1 reads as true.
        values.put("uploadOriginal", image.isUploadOriginal() ? 1 : 0);
        // insertWithOnConflict returns -1 on failure, so the result is true whenever a row id came
        // back.
        return dbHelper.getWritableDatabase().insertWithOnConflict(NoteDbHelper.TABLE_NOTE_IMAGE, null,
                values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private NoteImage queryOne(String selection, String arg) {
        // A null key means no match, and the database is never asked.
        if (arg == null) return null;
        // The limit "1" returns at most one row even when several match, for example two images
        // with the same local path, and no order is given.
        Cursor c = dbHelper.getReadableDatabase().query(NoteDbHelper.TABLE_NOTE_IMAGE, null, selection,
                new String[]{arg}, null, null, null, "1");
        try {
            // No matching row gives null.
            if (!c.moveToFirst()) return null;
            NoteImage image = new NoteImage();
            image.setCode(c.getString(c.getColumnIndex("code")));
            image.setImgUrl(c.getString(c.getColumnIndex("imgUrl")));
            image.setLitimg(c.getString(c.getColumnIndex("litimg")));
            image.setWidth(c.getInt(c.getColumnIndex("width")));
            image.setHeight(c.getInt(c.getColumnIndex("height")));
            image.setLitWidth(c.getInt(c.getColumnIndex("litWidth")));
            image.setLitHeight(c.getInt(c.getColumnIndex("litHeight")));
            image.setLocalPath(c.getString(c.getColumnIndex("localPath")));
            image.setUploadOriginal(c.getInt(c.getColumnIndex("uploadOriginal")) == 1);
            return image;
        } finally {
            // Closing in finally releases the cursor on both return paths and when a column read
            // throws.
            c.close();
        }
    }
}
