package com.gartetor.cache;

import com.elnoren.util.AppPaths;

import java.io.File;

/**
 * Named folders under the app's folder for files the user keeps (saved pictures, videos).
 */
public class FileCacheManager {
    private static final FileCacheManager instance = new FileCacheManager();

    public static FileCacheManager getInstance() {
        return instance;
    }

    /** The folder name under the app's folder, made if missing. */
    public File getDir(String name) {
        File dir = new File(AppPaths.ROOT_PATH, name);
        // mkdirs does nothing when the folder exists; the File is returned either way.
        dir.mkdirs();
        return dir;
    }
}
