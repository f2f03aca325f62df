package com.elnoren.mobile.group.ui;

import android.os.Environment;

import com.elnoren.util.AppPaths;

import java.io.File;

/**
 * Where picked and cropped images are kept.
 */
public class ImageCropper {

    /** The image cache folder on external storage, created if needed; null when none is mounted. */
    public static File getCacheDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(AppPaths.CACHE_DIR, "images");
        // exists() is checked first because mkdirs() returns false when the folder is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
