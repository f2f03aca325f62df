package com.gartetor.common;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Reads facts about local image files.
 */
public class PathResolver {

    /**
     * The local file path of a path or URI: a content:// URI is looked up in the media store, a
     * file:// URI loses its scheme, anything else is returned as it is (null stays null).
     */
    public static String resolvePath(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("content://")) {
            // Only the DATA column is requested, so column 0 is the file path.
            Cursor cursor = context.getContentResolver().query(Uri.parse(path),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // query may return null. Once opened, the cursor is closed on every path.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            // No cursor or no row gives null.
            return null;
        }
        if (path.startsWith("file://")) {
            // getPath also decodes percent escapes: %20 becomes a space.
            return Uri.parse(path).getPath();
        }
        return path;
    }

    /**
     * Returns the rotation in degrees (0, 90, 180 or 270) the file's EXIF orientation asks for;
     * 0 when there is none or the file can't be read.
     */
    public static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also give 0; only plain rotations are
                // reported.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
