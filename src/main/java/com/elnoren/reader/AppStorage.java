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
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
