package com.gartetor;

/**
 * App-wide settings read at many places: display mode, custom home page and the guide covers
 * already shown (1 once shown).
 */
public class AppConstants {
    /** The app id registered with WeChat; blank in this checkout. */
    public static final String WECHAT_APP_ID = "";

    /** 1 for the day skin, 0 for night mode: NightModeHelper.setMode keeps it. */
    public static int DISPLAY_MODE = 1;

    /**
     * These are plain statics: set at run time and lost when the process ends.
     */
    public static String customHomeUrl;
    public static boolean forceCustomHome;

    /**
     * Each cover flag is 0 by default and 1 once that guide has been shown.
     */
    public static int courseBootPageShown;
    public static int firstComeCourseCoverShown;
    public static int moduleCoverShown;
    public static int newVersionCoverShown;
    public static int newVersion312CoverShown;
    public static int newVersionGuideShown;
    public static int noteCover321Shown;
    public static int noteCover322Shown;
}
