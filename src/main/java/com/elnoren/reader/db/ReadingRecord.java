package com.elnoren.reader.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * Where a user stopped in a book: the page index of the page count, and the position as the JSON
 * of a Bookmark in mark. A row of the ReadingRecord table.
 */
@Entity(tableName = "ReadingRecord", primaryKeys = {"userId", "bookId"})
public class ReadingRecord {

    // Room requires primary-key fields to be non-null. userId and bookId together form the key, so
    // there is one row per user and book.
    @NonNull
    private String userId;
    @NonNull
    private String bookId;
    private int pageNumber;
    private int pageCount;
    private String mark;

    // Room builds rows through this constructor because there are no setters. Parameter names must
    // stay the same as the field names.
    public ReadingRecord(@NonNull String userId, @NonNull String bookId, int pageNumber, int pageCount, String mark) {
        this.userId = userId;
        this.bookId = bookId;
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
        this.mark = mark;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getBookId() {
        return bookId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getMark() {
        return mark;
    }
}
