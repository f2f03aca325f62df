package com.elnoren.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files, and the names of its broadcasts.
 */
public class AppPaths {
    public static final String PACKAGE_NAME = "com.elnoren.mobile";

    /** The app's folder on external storage. */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "elnoren";

    /** Downloaded and cached files that can be fetched again. */
    public static final String CACHE_DIR = ROOT_PATH + File.separator + "cache";

    /**
     * Every broadcast action is the package name plus a dot plus a name, e.g.
     * "com.elnoren.mobile.bookshelf".
     */
    public static final String ACTION_PREFIX = PACKAGE_NAME + ".";
    public static final String ACTION_DOWNLOAD_FINISHED = ACTION_PREFIX + "downloadFinished";
    public static final String ACTION_BOOKSHELF = ACTION_PREFIX + "bookshelf";
}
