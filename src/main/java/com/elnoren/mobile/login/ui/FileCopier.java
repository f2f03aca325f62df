/*
 * Copies a file by streaming 8 KB chunks from the source to the target after creating any missing
 * parent folders, and reports an IOException as false after printing it.
 */
package com.elnoren.mobile.login.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one file to another, creating the target's folder. Returns false when the copy fails.
 */
public class FileCopier {

    public static boolean copy(File from, File to) {
        File dir = to.getParentFile();
        // If the folder cannot be created, opening the output stream throws and the method returns
        // false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
