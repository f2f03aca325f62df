// Stand-in for the image-editor library com.yjing.imageeditlibrary (not on Maven Central):
// the key its callers hash into the edited file's name.
package com.yjing.imageeditlibrary.util;

public class EditImageConstants {

    /** A key unique to this moment, used to name the edited copy. */
    public static String generateKey() {
        return System.currentTimeMillis() + "_" + System.nanoTime();
    }
}
