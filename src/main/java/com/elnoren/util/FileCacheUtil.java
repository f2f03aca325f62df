package com.elnoren.util;

import java.io.File;

/**
 * Where cached files live under {@link AppPaths#CACHE_DIR}.
 */
public class FileCacheUtil {

    /** The cached cover image of the book with this ssid (it may not exist yet). */
    public static File getCoverFile(String ssid) {
        // For example, ssid "123" gives CACHE_DIR/cover/123.jpg. The folder is not created here.
        return new File(AppPaths.CACHE_DIR + File.separator + "cover", ssid + ".jpg");
    }
}
