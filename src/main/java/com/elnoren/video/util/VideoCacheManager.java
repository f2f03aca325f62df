package com.elnoren.video.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The cached videos. An encrypted cache file starts with the MAGIC header and holds the video's
 * bytes each XOR-ed with KEY; decrypt writes the plain video to the fixed temp file the course
 * player opens again after the background and releases when it closes.
 */
public class VideoCacheManager {
    /**
     * Four header bytes: isEncrypted looks for them and decrypt skips them. A file that starts
     * otherwise is taken as a plain video.
     */
    private static final byte[] MAGIC = {'E', 'L', 'N', 'V'};
    /**
     * XOR with the same byte both encrypts and decrypts. Only the low eight bits reach a byte,
     * e.g. 0x41 ^ 0x5a = 0x1b and 0x1b ^ 0x5a = 0x41.
     */
    private static final int KEY = 0x5a;
    private static final VideoCacheManager instance = new VideoCacheManager();

    public static VideoCacheManager getInstance() {
        return instance;
    }

    public boolean isEncrypted(String path) {
        byte[] head = new byte[MAGIC.length];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than the header, or one that can't be opened, counts as not
            // encrypted.
            return in.read(head) == head.length && Arrays.equals(head, MAGIC);
        } catch (IOException e) {
            return false;
        }
    }

    /** The plain video of an encrypted cache file, in the temp file; null when it can't be read. */
    public String decrypt(String path) {
        // Every call writes this same path, so a new decrypt overwrites the previous plain video.
        File temp = new File(Environment.getExternalStorageDirectory() + "/.temp/a1b2c3d4e5f6g7h8j9k0x");
        temp.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(temp)) {
            // The header is not part of the video and is left out of the output.
            in.skip(MAGIC.length);
            byte[] buffer = new byte[8192];
            // read returns -1 at the end, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                for (int i = 0; i < n; i++) {
                    buffer[i] ^= KEY;
                }
                out.write(buffer, 0, n);
            }
            return temp.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Deletes a decrypted temp file. */
    public void release(String path) {
        new File(path).delete();
    }
}
