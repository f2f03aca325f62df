package com.elnoren.reader.epub.nativeapi;

/**
 * A word on a laid-out EPUB page, as the native layout reports it: its content id, offset and
 * text.
 */
public class WordInfo {
    public int contentId;
    public int offset;
    public String text;

    public String toWord() {
        return text;
    }
}
