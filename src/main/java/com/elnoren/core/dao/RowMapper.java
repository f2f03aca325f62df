package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Turns the cursor's current row into an object.
 */
public interface RowMapper<T> {
    /**
     * Maps the current row only; moving the cursor is up to the caller.
     */
    T mapRow(Cursor cursor) throws SQLiteException;
}
