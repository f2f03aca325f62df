package com.elnoren.reader.epub.nativeapi;

/** Stand-in for the native engine's book info: what an open reports. */
public class EpubInfo {
    public String title;
    public int fileCount;
}
