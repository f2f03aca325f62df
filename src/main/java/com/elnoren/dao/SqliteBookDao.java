/*
 * Keeps Book rows in the book table keyed by ssid: get queries by ssid and lets the caller's
 * RowMapper turn the row into any type, while insert and update write the five columns values()
 * builds.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnoren.document.Book;
import com.elnoren.util.SettingsChangedListener;

/**
 * The book table of the reader's database.
 */
public class SqliteBookDao implements BookDao {

    /**
     * Reads back the five columns values() writes; getColumnIndexOrThrow throws if any of them is
     * missing from the cursor.
     */
    public static final RowMapper<Book> BOOK_INFO_MAPPER = new RowMapper<Book>() {
        @Override
        public Book map(Cursor c) {
            Book book = new Book();
            book.ssid = c.getString(c.getColumnIndexOrThrow("ssid"));
            book.bookType = c.getInt(c.getColumnIndexOrThrow("bookType"));
            book.bookProtocol = c.getString(c.getColumnIndexOrThrow("bookProtocol"));
            book.startPage = c.getInt(c.getColumnIndexOrThrow("startPage"));
            book.pageNum = c.getInt(c.getColumnIndexOrThrow("pageNum"));
            return book;
        }
    };

    @Override
    public <T> T get(String ssid, RowMapper<T> mapper) {
        try (Cursor c = SettingsChangedListener.getDatabase().rawQuery("SELECT * FROM book WHERE ssid = ?", new String[]{ssid})) {
            // No matching row gives null; with several, only the first is mapped.
            return c.moveToFirst() ? mapper.map(c) : null;
        }
    }

    @Override
    public void insert(Book book) {
        SettingsChangedListener.getDatabase().insert("book", null, values(book));
    }

    @Override
    public void update(Book book) {
        // Rewrites every row with this ssid, ssid included; when none matches nothing is written.
        SettingsChangedListener.getDatabase().update("book", values(book), "ssid = ?", new String[]{book.ssid});
    }

    private static ContentValues values(Book book) {
        ContentValues values = new ContentValues();
        values.put("ssid", book.ssid);
        values.put("bookType", book.bookType);
        values.put("bookProtocol", book.bookProtocol);
        values.put("startPage", book.startPage);
        values.put("pageNum", book.pageNum);
        return values;
    }
}
