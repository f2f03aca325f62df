package com.elnoren.reader.epub.nativeapi;

import java.util.List;

/** Stand-in for the native engine's text line: its words. */
public class TextLineInfo {
    public WordInfo[] wordArr;

    static TextLineInfo of(List<WordInfo> words) {
        TextLineInfo line = new TextLineInfo();
        line.wordArr = words.toArray(new WordInfo[0]);
        return line;
    }
}
