package com.gartetor.util;

/**
 * Request signatures.
 */
public class EncryptUtils {

    /** The signature of content: its MD5 in lower-case hex. */
    public static String encode(String content) {
        // Signatures change with any change to DigestUtil.digest.
        return DigestUtil.digest(content);
    }
}
