package com.gartetor.bookstore.util;

import android.content.Context;

import java.io.File;

/**
 * Cached bookstore pages, kept under the app's cache folder "bookstore".
 */
public class BookstoreCache {

    /**
     * Deletes the cached files of folder dir (the whole cache when empty) whose names start
     * with prefix.
     */
    public static void clear(Context context, String dir, String prefix) {
        File folder = new File(context.getCacheDir(), "bookstore");
        // A null or empty dir means the top of the bookstore cache.
        if (dir != null && dir.length() > 0) {
            folder = new File(folder, dir);
        }
        File[] files = folder.listFiles();
        // listFiles gives null when the folder is missing or not a directory, so there is nothing
        // to clear.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A null prefix matches every entry.
            if (prefix == null || file.getName().startsWith(prefix)) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        // Children go first, since File.delete does not remove a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
