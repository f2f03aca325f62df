/*
 * Keeps a local SQLite cache of viewed user profiles, one row per puid, storing the profile as
 * Gson JSON next to a separate remark column. Both save and setFriendMark go through put, which
 * updates only the columns it is given, so a profile save and a remark edit never overwrite each
 * other.
 */
package com.elnoren.mobile.contacts.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.group.UserProfile;
import com.google.gson.Gson;

/**
 * The profiles of the people the user has looked at (SQLite, one row per puid), with the remark
 * name the user gave each of them.
 */
public class ContactCache extends SQLiteOpenHelper {

    private static final String DB_NAME = "contact_cache.db";
    private static final String PROFILE = "profile";

    /**
     * A single helper is shared process-wide; getInstance passes it the application context, so no
     * Activity is held by the static field.
     */
    private static ContactCache instance;
    private final Gson gson = new Gson();

    public static synchronized ContactCache getInstance(Context context) {
        if (instance == null) {
            instance = new ContactCache(context.getApplicationContext());
        }
        return instance;
    }

    private ContactCache(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + PROFILE + " (puid TEXT PRIMARY KEY, uid TEXT, json TEXT, mark TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every cached profile and remark is lost and the table is
        // recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + PROFILE);
        onCreate(db);
    }

    /** Stores the profile, keeping the remark already stored for this person. */
    public void save(UserProfile user) {
        // The mark column is left out on purpose, so updating an existing row keeps the remark
        // already stored.
        ContentValues values = new ContentValues();
        values.put("uid", user.getUid());
        values.put("json", gson.toJson(user));
        put(user.getPuid(), values);
    }

    public void setFriendMark(String puid, String mark) {
        ContentValues values = new ContentValues();
        values.put("mark", mark);
        put(puid, values);
    }

    /** The remark name stored for this person, or null. */
    public String getFriendMark(String puid) {
        Cursor cursor = getReadableDatabase().query(PROFILE, new String[]{"mark"}, "puid = ?",
                new String[]{"" + puid}, null, null, null);
        try {
            // This yields null when no row exists for the puid, and also when a row exists but no
            // mark was ever set.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * It first tries an update; only when no row matched does it add the puid and insert a new
     * row. So the first call for a new person, for example setFriendMark, creates a row that holds
     * only a mark, and a later save fills in uid and json.
     */
    private void put(String puid, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(PROFILE, values, "puid = ?", new String[]{"" + puid}) == 0) {
            values.put("puid", "" + puid);
            db.insert(PROFILE, null, values);
        }
    }
}
