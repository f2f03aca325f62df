package com.elnoren.reader.document;

/**
 * Stand-in (old book engine): a page located by the record of its first word, which outlives a
 * new pagination.
 */
public class BookPagesInfo {
    public final String firstWordRecord;

    public BookPagesInfo(String firstWordRecord) {
        this.firstWordRecord = firstWordRecord;
    }

    @Override
    public String toString() {
        return firstWordRecord;
    }
}
