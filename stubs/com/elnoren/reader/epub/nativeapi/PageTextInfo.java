package com.elnoren.reader.epub.nativeapi;

/** Stand-in for the native engine's page text: the file and its lines. */
public class PageTextInfo {
    public int fileId;
    public TextLineInfo[] lineArr;
}
