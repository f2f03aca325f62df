package com.elnoren.reader.pdzx;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Turns a pdzx book (a zip container) into the epub file the reader opens.
 */
public class PdzxUnzipper {

    private static final String EPUB_SUFFIX = ".epub";
    private static final String EPUB_CONTAINER = "META-INF/container.xml";

    /**
     * Writes the book in pdzxFile to epubFile: the container's .epub entry, or the whole file when
     * the container is itself an epub package. deviceCode names the device a copy was issued for;
     * copies encrypted for a device are not readable here and throw (java.util.zip refuses
     * encrypted entries). False when the container holds no book.
     */
    public static boolean unzip(Context context, File pdzxFile, File epubFile, String deviceCode)
            throws IOException {
        ZipFile zip = new ZipFile(pdzxFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entries are tried in zip order. The first non-directory entry ending in .epub,
                // in any letter case, is taken.
                if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(EPUB_SUFFIX)) {
                    copy(zip.getInputStream(entry), epubFile);
                    return true;
                }
            }
            // When there is no inner .epub, a container.xml at this path marks the file itself as
            // an epub package, so it is copied byte for byte.
            if (zip.getEntry(EPUB_CONTAINER) != null) {
                copy(new FileInputStream(pdzxFile), epubFile);
                return true;
            }
            // Nothing is written to epubFile in this case.
            return false;
        } finally {
            // The zip is closed on every path, including when a copy throws.
            zip.close();
        }
    }

    /**
     * Overwrites target, and closes both streams on success and on failure.
     */
    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
