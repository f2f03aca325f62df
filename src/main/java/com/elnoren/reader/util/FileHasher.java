package com.elnoren.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Names a book by its content: the MD5 of its first bytes and its length.
 */
public class FileHasher {

    /** Hex MD5 of at most limit leading bytes of the file, followed by the file length. */
    public static String hashFile(File file, int limit) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int total = 0;
            int n;
            // Never reads past limit, because the last read is shortened to what remains. A limit
            // of 0 or less reads nothing.
            while (total < limit && (n = in.read(buffer, 0, Math.min(buffer.length, limit - total))) > 0) {
                digest.update(buffer, 0, n);
                total += n;
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x gives two digits per byte, negative bytes included, so the digest part is 32
            // characters.
            hex.append(String.format("%02x", b));
        }
        // The length is appended in decimal, as in the hex digits then 1048576. Files alike in
        // their first limit bytes and in length get the same name.
        return hex.append(file.length()).toString();
    }
}
