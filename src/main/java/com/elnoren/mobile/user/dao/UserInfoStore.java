/*
 * Persists UserInfo objects in a single-table SQLite database of its own, one row per uid with the
 * user serialized to JSON by the shared Gson. A single process-wide instance serves every caller:
 * save upserts a user, update and updateRealName change a row that already exists, get reads the
 * first stored user back, exists checks a uid, and clear empties the table.
 */
package com.elnoren.mobile.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;

/**
 * Keeps the signed-in user in SQLite (one row per uid, the user as JSON), so a session survives
 * a restart.
 */
public class UserInfoStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "user_info.db";
    private static final String TABLE = "user_info";

    private static UserInfoStore instance;

    /**
     * The application context lets the helper outlive the activity that asked for it; synchronized
     * keeps two threads from each creating an instance.
     */
    public static synchronized UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore(context.getApplicationContext());
        }
        return instance;
    }

    private UserInfoStore(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored user, or null when none is stored. */
    public UserInfo get() {
        // No filter and no order, with a limit of one: when rows for several uids are stored, the
        // one returned is whichever row SQLite yields first.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, null, null,
                null, null, null, "1")) {
            return cursor.moveToFirst() ? fromJson(cursor.getString(0)) : null;
        }
    }

    public boolean exists(String id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id"}, "id = ?",
                new String[]{id}, null, null, null)) {
            // True when any row carries this uid; the JSON itself is not read.
            return cursor.moveToFirst();
        }
    }

    public void save(UserInfo user) {
        // CONFLICT_REPLACE makes this an upsert on the uid; rows of other uids stay until clear.
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(user),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(UserInfo user) {
        // Unlike save, this only changes an existing row matched by getId; with no such row
        // nothing is written.
        getWritableDatabase().update(TABLE, toValues(user), "id = ?", new String[]{user.getId()});
    }

    public void updateRealName(String id, String realName) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, "id = ?",
                new String[]{id}, null, null, null)) {
            // A uid with no stored row makes this a no-op; otherwise the stored JSON is parsed,
            // realName is changed and the whole user is written back through update.
            if (cursor.moveToFirst()) {
                UserInfo user = fromJson(cursor.getString(0));
                user.setRealName(realName);
                update(user);
            }
        }
    }

    public void clear() {
        // Removes every stored user, after which get returns null.
        getWritableDatabase().delete(TABLE, null, null);
    }

    private static ContentValues toValues(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        // Serializes the whole object, jsonString and the nested controlinfo included, which
        // fromJson restores when the row is read.
        values.put("json", JsonParser.getGson().toJson(user));
        return values;
    }

    private static UserInfo fromJson(String json) {
        return JsonParser.getGson().fromJson(json, UserInfo.class);
    }
}
