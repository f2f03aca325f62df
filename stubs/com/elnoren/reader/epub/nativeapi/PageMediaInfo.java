package com.elnoren.reader.epub.nativeapi;

/** Stand-in for the native engine's media info of a page point: type 1 is a file to open. */
public class PageMediaInfo {
    private int type;
    private String filePath;

    public int getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }
}
