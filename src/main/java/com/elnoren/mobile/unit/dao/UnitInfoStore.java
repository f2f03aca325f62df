/*
 * Persists UnitInfo objects in a single-table SQLite database of its own, each row holding a
 * unit's id and that unit serialized to JSON by the shared Gson from JsonParser. One process-wide
 * instance serves every caller: save writes a unit through toValues, get reads one back by id
 * through fromJson, and clear empties the table.
 */
package com.elnoren.mobile.unit.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.unit.UnitInfo;
import com.gartetor.common.JsonParser;

/**
 * Keeps the current unit in SQLite (one row per unit id, the unit as JSON), beside
 * UserInfoStore.
 */
public class UnitInfoStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "unit_info.db";
    private static final String TABLE = "unit_info";

    private static UnitInfoStore instance;

    /**
     * The first call fixes the helper to the application context, so later calls from any activity
     * get the same helper and the same database; synchronized keeps two threads from each building
     * one.
     */
    public static synchronized UnitInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UnitInfoStore(context.getApplicationContext());
        }
        return instance;
    }

    private UnitInfoStore(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored unit with this id, or null. */
    public UnitInfo get(String id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, "id = ?",
                new String[]{id}, null, null, null)) {
            // moveToFirst is false when no row has this id, which gives null instead of a parsed
            // unit.
            return cursor.moveToFirst() ? fromJson(cursor.getString(0)) : null;
        }
    }

    public void save(UnitInfo unit) {
        // CONFLICT_REPLACE turns this into an upsert: saving a unit whose id is already stored
        // replaces that row rather than failing on the primary key.
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(unit),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    private static ContentValues toValues(UnitInfo unit) {
        ContentValues values = new ContentValues();
        values.put("id", unit.getId());
        // The id column duplicates getId, so a unit read back by get carries the same id it was
        // stored under.
        values.put("json", JsonParser.getGson().toJson(unit));
        return values;
    }

    private static UnitInfo fromJson(String json) {
        return JsonParser.getGson().fromJson(json, UnitInfo.class);
    }
}
