package com.elnoren.reader.epub.util;

/**
 * Short forms of marked text for the lists.
 */
public class ContentUtil {

    private static final int SUMMARY_LENGTH = 60;

    /** The text on one line, cut to 60 characters with an ellipsis. */
    public static String summarize(String content) {
        if (content == null) {
            return "";
        }
        // Runs of whitespace, newlines included, become one space before the cut. For example,
        // "a\n\n  b" becomes "a b".
        String text = content.replaceAll("\\s+", " ").trim();
        return text.length() > SUMMARY_LENGTH ? text.substring(0, SUMMARY_LENGTH) + "…" : text;
    }
}
