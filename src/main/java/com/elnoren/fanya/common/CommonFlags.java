package com.elnoren.fanya.common;

/**
 * Process-wide course flags; reset on logout.
 */
public class CommonFlags {

    /** The course module read its settings for the current user. */
    public static boolean initialized;
    /** Course pages are served from the mirror host. */
    public static boolean isMirrorEnabled;
    /** The course list was loaded at least once. */
    public static boolean coursesLoaded;
}
