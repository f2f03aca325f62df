package com.elnoren.mobile.group;

/**
 * Formats praise, reply and reader counts for the feed: below 10000 as the number, from 10000 on
 * in units of 万 with one decimal ("1.2万"; "3万" when the decimal is 0).
 */
public class CountFormatter {

    public static String format(long count) {
        // Negative counts also take this branch and print as they are.
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Truncates, never rounds: 12999 gives "1.2万", and 30500 gives "3万".
        long tenths = count / 1000;
        if (tenths % 10 == 0) {
            return tenths / 10 + "万";
        }
        return tenths / 10 + "." + tenths % 10 + "万";
    }
}
