/*
 * Base for RowMapper implementations that look up each column's position by name through
 * getColumnIndex on every read, rather than keeping column positions.
 */
package com.elnoren.core.dao;

import android.database.Cursor;

/**
 * A RowMapper that reads columns by name.
 */
public abstract class CRowMapper<T> implements RowMapper<T> {

    protected String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    protected int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    protected long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }
}
