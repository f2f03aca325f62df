package com.elnoren.reader.document;

/**
 * Stand-in (old book engine): the words of a laid-out page; its record is the page's text offset
 * in the book.
 */
public class PageWordInfo {
    private final String text;
    private final int offset;

    public PageWordInfo(String text, int offset) {
        this.text = text;
        this.offset = offset;
    }

    public String getFirstWordRecord() {
        return String.valueOf(offset);
    }

    public String subString(int length) {
        String s = text.trim();
        return s.length() > length ? s.substring(0, length) : s;
    }

    public String getText() {
        return text;
    }
}
