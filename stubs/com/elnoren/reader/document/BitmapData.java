package com.elnoren.reader.document;

/**
 * Stand-in (old book engine): the bytes of an image held in a book.
 */
public class BitmapData {
    public byte[] data;

    public boolean isEmpty() {
        return data == null || data.length == 0;
    }
}
