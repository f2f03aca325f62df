package com.gartetor.common;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads facts about local image files.
 */
public class PathResolver {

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
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
