package com.elnoren.dao;

import android.database.Cursor;

import com.elnoren.document.Book;

/**
 * The books the reader has opened, with the page to start at and their page count.
 */
public interface BookDao {

    /** Turns the row a cursor stands on into a value. */
    interface RowMapper<T> {
        /**
         * Called only once the cursor stands on a row.
         */
        T map(Cursor cursor);
    }

    <T> T get(String ssid, RowMapper<T> mapper);

    void insert(Book book);

    void update(Book book);
}
