/*
 * Opens note.db at schema version 3 through one shared helper that the DAOs in this package use.
 * onCreate builds the notebook and note tables, each keyed by owner and cid, then calls
 * createTables for note_image and forward_history. onUpgrade only calls createTables, whose IF NOT
 * EXISTS skips tables already present, so an upgrade adds missing tables and leaves existing ones
 * as they were.
 */
package com.elnoren.mobile.note.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The note database: notebooks and notes of every user who signed in on this device, told apart
 * by the owner column (the user's uid). A row is unique per owner and cid.
 */
class NoteDbHelper extends SQLiteOpenHelper {

    static final String TABLE_NOTEBOOK = "notebook";
    static final String TABLE_NOTE = "note";
    static final String TABLE_NOTE_IMAGE = "note_image";
    static final String TABLE_FORWARD_HISTORY = "forward_history";

    private static NoteDbHelper instance;

    /**
     * synchronized lazy creation gives every DAO the same helper and so the same database
     * connection. The application context avoids holding an Activity.
     */
    static synchronized NoteDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private NoteDbHelper(Context context) {
        // The null factory means default cursors. Raising the version number makes
        // SQLiteOpenHelper call onUpgrade the next time the database opens.
        super(context, "note.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // PRIMARY KEY (owner, cid) lets the same cid exist under two users. It is also the
        // conflict that CONFLICT_REPLACE in NoteBookDao resolves.
        db.execSQL("CREATE TABLE " + TABLE_NOTEBOOK + " (owner TEXT, cid TEXT, pcid TEXT, name TEXT,"
                + " introduce TEXT, createTime INTEGER, updateTime INTEGER, numCount INTEGER,"
                + " version INTEGER, editStatus INTEGER, openedState INTEGER, top INTEGER, sort REAL,"
                + " level INTEGER, subNoteBookCount INTEGER, friendsGroupIds TEXT, circleGroupIds TEXT,"
                + " groupInfos TEXT, createrPuid TEXT, deleted INTEGER, usersGroupId TEXT, deptIds TEXT,"
                + " PRIMARY KEY (owner, cid))");
        db.execSQL("CREATE TABLE " + TABLE_NOTE + " (owner TEXT, cid TEXT, notebookCid TEXT, title TEXT,"
                + " content TEXT, createTime INTEGER, updateTime INTEGER, imgs TEXT, top INTEGER,"
                + " type INTEGER, sort REAL, relationId TEXT, version INTEGER, editStatus INTEGER,"
                + " pictureUploaded INTEGER, shareUrl TEXT, attachments TEXT, tempAttachment TEXT,"
                + " PRIMARY KEY (owner, cid))");
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        // note_image is keyed by code alone, with no owner column.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTE_IMAGE + " (code TEXT PRIMARY KEY, imgUrl TEXT,"
                + " litimg TEXT, width INTEGER, height INTEGER, litWidth INTEGER, litHeight INTEGER,"
                + " localPath TEXT, uploadOriginal INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FORWARD_HISTORY + " (owner TEXT, targetType INTEGER,"
                + " targetId TEXT, json TEXT, time INTEGER, PRIMARY KEY (owner, targetType, targetId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The notebook and note tables are not changed here; only tables that do not exist yet are
        // created.
        createTables(db);
    }
}
