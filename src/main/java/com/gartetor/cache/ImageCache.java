package com.gartetor.cache;

import com.elnoren.util.AppPaths;
import com.gartetor.util.FileDownloader;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Local copies of images, each kept under the MD5 of its URL in the app's images folder.
 */
public class ImageCache {
    private static final String IMAGE_DIR = AppPaths.ROOT_PATH + File.separator + "images";

    /** The cache file for url (or any other key); null for a null key. */
    public static String getCachePath(String url) {
        if (url == null) {
            return null;
        }
        // An MD5 is always 32 hex digits, so every key maps to one fixed-length name in a flat
        // folder.
        return IMAGE_DIR + File.separator + md5(url);
    }

    /** Where a download of url is written before it is complete. */
    public static String getTempCachePath(String url) {
        String path = getCachePath(url);
        return path == null ? null : path + ".tmp";
    }

    /** Downloads url into the cache unless it is there already; returns the cache file's path. */
    public static String cacheImage(String url) {
        String path = getCachePath(url);
        // An existing file counts as cached and is not downloaded again.
        if (path != null && !new File(path).exists()) {
            File temp = new File(getTempCachePath(url));
            // The download goes to the .tmp file, which is renamed only on success, so a failed or
            // partial download never shows under the cache name.
            if (FileDownloader.download(url, temp) > 0) {
                temp.renameTo(new File(path));
            } else {
                temp.delete();
            }
        }
        // Returned even when the download failed, so the file may not exist.
        return path;
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as unsigned, and %032x keeps leading
            // zeros.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
