/*
 * Keeps an ordered list of units in a local SQLite table through one helper shared by the whole
 * app. insertAll writes each unit with its list index as pos, all inside one transaction. getUnits
 * reads the rows back sorted by pos, so the stored order matches the list that was passed in;
 * queryAll just calls getUnits. clear empties the table, and insertAll itself leaves in place any
 * rows whose fid is not in the new list.
 */
package com.elnoren.mobile.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.contacts.MultipleUnitsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The local table of the units the user belongs to, filled by ContactsRepository.
 */
public class ContactsUnitManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "contacts_unit.db";
    private static final String TABLE = "unit";

    private static ContactsUnitManager instance;

    /**
     * Synchronized so two threads cannot create two helpers; the application context is kept so
     * the static field holds no activity.
     */
    public static synchronized ContactsUnitManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsUnitManager(context.getApplicationContext());
        }
        return instance;
    }

    private ContactsUnitManager(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (fid TEXT PRIMARY KEY, name TEXT, pos INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of schema version drops the table with its rows and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void insertAll(List<MultipleUnitsInfo> units) {
        SQLiteDatabase db = getWritableDatabase();
        // All inserts commit together; if one throws, endTransaction runs without
        // setTransactionSuccessful and every row is rolled back.
        db.beginTransaction();
        try {
            for (int i = 0; i < units.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("fid", units.get(i).getFid());
                values.put("name", units.get(i).getName());
                // pos is the list index, e.g. the third unit gets 2, and getUnits sorts on it.
                values.put("pos", i);
                // fid is the primary key, so a repeated fid replaces the earlier row and the unit
                // keeps the later index as its pos.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<MultipleUnitsInfo> queryAll() {
        return getUnits();
    }

    /** The units in the order the server sent them. */
    public List<MultipleUnitsInfo> getUnits() {
        List<MultipleUnitsInfo> units = new ArrayList<>();
        // The columns come back as fid then name, which is why indexes 0 and 1 are read below; an
        // empty table gives an empty list, never null.
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"fid", "name"}, null, null, null, null, "pos");
        try {
            while (c.moveToNext()) {
                MultipleUnitsInfo unit = new MultipleUnitsInfo();
                unit.setFid(c.getString(0));
                unit.setName(c.getString(1));
                units.add(unit);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            c.close();
        }
        return units;
    }
}
