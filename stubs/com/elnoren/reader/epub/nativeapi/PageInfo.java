package com.elnoren.reader.epub.nativeapi;

/** Stand-in for the native engine's laid-out page: where it starts and its text lines. */
public class PageInfo {
    public Bookmark bookmark;
    public PageTextInfo textInfo;

    /** The media (image, audio) at a point of the page; the stand-in lays out text only. */
    public PageMediaInfo doubleClickPageMediaInfo(int x, int y) {
        return null;
    }
}
