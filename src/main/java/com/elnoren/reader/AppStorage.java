package com.elnoren.reader;

import android.content.Context;

import java.io.File;

/**
 * The reader's folders in the app's private storage.
 */
public class AppStorage {

    /** Where downloaded reader fonts are kept. */
    public static File getFontDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "lib_reader_fonts");
        // Created on first use so callers can write fonts straight in; the unzip and book cache
        // folders below are returned without being created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The engine's cache of a book, by the book's id. */
    public static File getCacheDir(Context context, String bookId) {
        // One folder per book id under the app cache, which the system may clear; the folder is
        // not created here.
        return new File(new File(context.getCacheDir(), "lib_reader_books"), bookId);
    }

    /** Where pdzx books are unpacked to EPUB. */
    public static File getUnzipDir(Context context) {
        return new File(context.getFilesDir(), "lib_reader_unzip");
    }
}
