/*
 * Gives RowMapper subclasses typed reads of the current row by column name; getColumnIndexOrThrow
 * raises IllegalArgumentException for a name the result set lacks instead of returning -1.
 */
package com.elnoren.core.db;

import android.database.Cursor;

import com.elnoren.core.dao.RowMapper;

/**
 * A RowMapper with readers of the current row's columns by name.
 */
public abstract class BaseRowMapper<T> implements RowMapper<T> {

    protected int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    protected long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    protected String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
