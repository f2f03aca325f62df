/*
 * Holds the log tag used by these classes and the app-private directory for downloaded course
 * files.
 */
package com.elnoren.mobile.classicalcourse;

import android.os.Environment;

import com.elnoren.util.AppPaths;

public class CCConfig {
    public static final String TAG = "cc";

    public static final String DOWNLOAD_DIR = Environment.getDataDirectory()+"/data/"+ AppPaths.PACKAGE_NAME+"/files/ccdownload";
}
