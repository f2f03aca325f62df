package com.elnoren.reader.util;

import android.content.Context;
import android.net.Uri;

/**
 * The file path behind a book's Uri.
 */
public class UriUtil {

    /** The path of a file: Uri, or the last path of another; null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Returns the Uri's path component as it is, whatever the scheme.
        return uri.getPath();
    }
}
