package com.elnoren.mobile.mobileoa.schedule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helper for the to-do time parser.
 */
public class RegexUtil {

    /** The first part of text that matches regex, or null when nothing matches. */
    public static String match(String text, String regex) {
        if (text == null) {
            return null;
        }
        // The pattern is compiled on every call. find() takes the first match anywhere in the
        // text, not a match of the whole text.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
