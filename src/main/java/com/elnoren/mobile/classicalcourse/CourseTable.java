/*
 * Describes the tb_cc_course table to the DatabaseTable base class through its overrides: table
 * name, column names and column types, with no index columns.
 */
package com.elnoren.mobile.classicalcourse;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.database.DatabaseTable;

/**
 * Local store of downloaded replay courses (tb_cc_course), one row per puid and course id.
 */
public class CourseTable extends DatabaseTable {

    public static final String TABLE_NAME = "tb_cc_course";

    /**
     * Names and types are paired by index, so both arrays must keep nine entries in the same
     * order: id and chapter_count are integer, the rest text.
     */
    public static final String[] COLUMN_NAMES = {"id", "classify", "course_name", "cover_img",
            "chapter_count", "expiry_time", "time_stamp", "share", "puid"};
    public static final String[] COLUMN_TYPES = {" integer", " text", " text", " text",
            " integer", " text", " text", " text", " text"};

    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getIndexColumns() {
        return null;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
