package com.elnoren.mobile.clouddisk;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * Checksums of a stream's content, as lower-case hex text, for the upload check requests.
 */
public class StreamUtils {

    /** CRC32 of everything left in in. */
    public static String getCrc(InputStream in) throws IOException {
        // The stream is read to its end but not closed; the caller closes it.
        CRC32 crc = new CRC32();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            crc.update(buf, 0, n);
        }
        // toHexString drops leading zeros: a CRC of 0x0000abcd gives "abcd", not 8 digits.
        return Long.toHexString(crc.getValue());
    }

    /** MD5 of everything left in in. */
    public static String getMd5(InputStream in) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            md5.update(buf, 0, n);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md5.digest()) {
            // Two digits per byte keep leading zeros: 0x0a gives "0a", 32 characters in all.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
