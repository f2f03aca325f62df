package com.elnoren.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database. It creates the tables the DAOs share; a DAO with a table of its own
 * creates that table itself.
 */
public class AppDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "elnoren_app.db";
    /**
     * onCreate runs only on a new database. A change to CREATE_RESOURCE needs this raised and
     * applied in onUpgrade.
     */
    private static final int DB_VERSION = 1;

    /** Subscribed resources per owner (ResourceDao2). */
    private static final String CREATE_RESOURCE = "CREATE TABLE IF NOT EXISTS resource ("
            + "owner TEXT, unitId TEXT, cataId TEXT, cataName TEXT, key TEXT, folderId INTEGER, "
            + "content TEXT, resOrder INTEGER, topSign INTEGER, _flag INTEGER)";

    private static AppDbHelper instance;

    public static synchronized AppDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context, so the singleton keeps no activity.
            instance = new AppDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private AppDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_RESOURCE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return getWritableDatabase();
    }
}
