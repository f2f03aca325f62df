/*
 * Opens the local SQLite database "Schedule_DB" at schema version 4 and shares one helper per
 * process. The database holds a schedule table, a repeat table and a label table. A fresh install
 * gets the whole version-4 layout in onCreate. onUpgrade adds, step by step for each older
 * version, the column and table changes that onCreate also applies.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScheduleDbHelper extends SQLiteOpenHelper {
    /**
     * Lazily created process-wide instance returned by getInstance.
     */
    private static ScheduleDbHelper instance;

    public ScheduleDbHelper(Context context) {
        super(context, "Schedule_DB", null, 4);
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static ScheduleDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ScheduleDbHelper.class) {
                if (instance == null) {
                    // Uses the application context so the long-lived helper does not hold on to an
                    // Activity passed in by a caller.
                    instance = new ScheduleDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table ScheduleTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,remindState  INTEGER DEFAULT 0,creattime  INTEGER,happentime  INTEGER,remindtime  INTEGER,title  TEXT,content  TEXT,lable  TEXT,priority  INTEGER,donestate  INTEGER DEFAULT 0,readstate  INTEGER,repeattype  INTEGER,remindtype  INTEGER,orderposition  INTEGER,account TEXT)");
        db.execSQL("create table RepeatTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,type  INTEGER,time INTEGER)");
        db.execSQL("create table LabelTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,labelname  TEXT,creattime INTEGER,account TEXT)");
        // These ALTERs add the same columns as upgrade steps 3 and 4, so a new install ends up
        // with the columns an upgraded database gains. lableId defaults to 0, which other code
        // uses to mean "no label".
        db.execSQL("alter table ScheduleTable add lableId INTEGER DEFAULT 0");
        db.execSQL("alter table ScheduleTable add typefrom INTEGER DEFAULT 0");
        db.execSQL("alter table ScheduleTable add attContent TEXT");
        db.execSQL("alter table ScheduleTable add priorityname TEXT");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-ifs, so each applies every later change. For
        // example, oldVersion 1 runs all three blocks in order, while oldVersion 3 runs only the
        // priorityname step.
        if (oldVersion < 2) {
            db.execSQL("alter table ScheduleTable add remindtime INTEGER");
        }

        if (oldVersion < 3) {
            db.execSQL("create table LabelTable (id  INTEGER PRIMARY KEY AUTOINCREMENT,labelname  TEXT,creattime INTEGER,account TEXT)");
            db.execSQL("alter table ScheduleTable add lableId INTEGER DEFAULT 0");
            db.execSQL("alter table ScheduleTable add typefrom INTEGER DEFAULT 0");
            db.execSQL("alter table ScheduleTable add attContent TEXT");
        }
        if (oldVersion < 4) {
            db.execSQL("alter table ScheduleTable add priorityname TEXT");
        }
    }

}
