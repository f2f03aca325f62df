package com.elnoren.reader.epub.nativeapi;

/**
 * A word on a laid-out EPUB page, as the native layout reports it: its content id, offset and
 * text.
 */
public class WordInfo {
    public int contentId;
    public int offset;
    public String text;
    /** Where the layout placed it on the page, in pixels. */
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * getSelectedText joins these with nothing in between, so any spacing has to be in text.
     */
    public String toWord() {
        return text;
    }
}
