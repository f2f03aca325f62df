package com.elnoren.reader.document;

/**
 * A word's place in a book: the content (chapter file) id and the offset in it.
 */
public class WordInfo {
    /**
     * Public and unchecked; both are zero until set.
     */
    public int contentID;
    public int offset;
}
