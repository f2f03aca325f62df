/*
 * Unpacks a zip archive into a folder on a new thread and reports start, per-entry progress,
 * failure or the list of written files to a Listener, each callback posted to the main thread's
 * Handler. extract posts onStart, then the worker runs unzip, which walks the entries in order,
 * creating folders and copying each file entry through copy. No callbacks are posted while no
 * listener is set, though the archive is still unpacked.
 */
package com.elnoren.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file on a background thread and reports to a Listener on the main thread.
 * java.util.zip reads unencrypted archives only: an archive whose entries are encrypted with the
 * password fails (onFailure).
 */
public class ZipExtractor {

    public interface Listener {
        void onStart();

        void onSuccess(File[] pathFile);

        void onProgress(int progress);

        void onFailure();
    }

    /**
     * Bound to the main looper so every Listener callback runs on the UI thread, in the order the
     * worker posted them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Unpacks zip into destDir (folders kept); with deleteZip the archive is deleted after a
     * successful run. Progress is the percentage of entries done.
     */
    public void extract(final File zip, final String destDir, String password, final boolean deleteZip) {
        // Queued before the worker starts, so on the main thread onStart always runs ahead of any
        // progress, failure or success callback.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread() {
            @Override
            public void run() {
                final List<File> files = new ArrayList<File>();
                try {
                    unzip(zip, new File(destDir), files);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure();
                        }
                    });
                    return;
                }
                // Reached only when every entry was written; the result of delete is not checked.
                if (deleteZip) {
                    zip.delete();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Only regular files are listed, in entry order; folders created from
                        // directory entries are not included.
                        listener.onSuccess(files.toArray(new File[0]));
                    }
                });
            }
        }.start();
    }

    private void unzip(File zip, File destDir, List<File> files) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            int total = zipFile.size();
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Canonical paths resolve ".." and links, so an entry named "../x" with destDir
                // "/d" resolves to "/x", which neither equals "/d" nor starts with "/d/", and the
                // whole run fails.
                File target = new File(destDir, entry.getName());
                String base = destDir.getCanonicalPath();
                String path = target.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Creates the parent folders too, since a file entry can come before its
                    // folder's entry or have no folder entry at all.
                    target.getParentFile().mkdirs();
                    copy(zipFile.getInputStream(entry), target);
                    files.add(target);
                }
                // Percentage of entries handled, folders included, in integer division: with 3
                // entries the callbacks get 33, 66 and 100.
                final int progress = ++done * 100 / Math.max(total, 1);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress);
                    }
                });
            }
        } finally {
            zipFile.close();
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        // FileOutputStream replaces any file already at the target path.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void post(Runnable runnable) {
        if (listener != null) {
            handler.post(runnable);
        }
    }
}
