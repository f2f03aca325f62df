/*
 * Runs each download as a Task on a shared thread pool: download() joins a running task with the
 * same tag or queues a new one, and start() moves queued tasks into the running map and executes
 * them. A task GETs the url, streams the body into the file at path and posts each event to the
 * main thread for the listeners the task holds when the event runs. running is static, so tags are
 * shared by all instances.
 */
package com.elnoren.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files in the background, each under a tag, and reports progress to listeners on the
 * main thread. download() registers a download and starts it; start() runs any registered one
 * not yet running.
 */
public class FileDownloader {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Holds a task from start() until its run ends; the entry is removed before onRelease is
     * posted, so isDownloading is already false when onRelease arrives.
     */
    private static final Map<String, Task> running = new ConcurrentHashMap<String, Task>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final List<Task> pending = new ArrayList<Task>();

    public FileDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Starts a download of url into path under tag; an identical running one gains listener. */
    public void download(String tag, String url, String path, DownloadListener listener) {
        // A running tag ignores this url and path and only gains the listener, which gets no
        // onPrepare; a new task gets the listener before start(), so it does.
        Task task = running.get(tag);
        if (task == null) {
            task = new Task(tag, url, path);
            pending.add(task);
        }
        task.listeners.add(listener);
        start();
    }

    /** Runs the downloads registered since the last start. */
    public void start() {
        for (Task task : pending) {
            // Entered in running before the task runs, so a second download() of the same tag
            // joins it instead of starting a copy.
            running.put(task.tag, task);
            // Before any bytes arrive: a listener may clear an old copy at the path here.
            for (DownloadListener l : task.listeners) {
                l.onPrepare(task.tag);
            }
            executor.execute(task);
        }
        pending.clear();
    }

    public void removeListener(String tag, DownloadListener listener) {
        Task task = running.get(tag);
        if (task != null) {
            task.listeners.remove(listener);
        }
    }

    public static boolean isDownloading(String tag) {
        return running.containsKey(tag);
    }

    /** Stops the download under tag; its listeners get onCancel. */
    public static void cancel(String tag) {
        Task task = running.get(tag);
        if (task != null) {
            // Only sets a flag; the copy loop sees it after its next read, before writing, and the
            // task then reports onCancel instead of onComplete.
            task.cancelled = true;
        }
    }

    private class Task implements Runnable {
        final String tag;
        final String url;
        final String path;
        final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
        volatile boolean cancelled;

        Task(String tag, String url, String path) {
            this.tag = tag;
            this.url = url;
            this.path = path;
        }

        @Override
        public void run() {
            File file = new File(path);
            try {
                HttpGet get = new HttpGet(url);
                com.gartetor.util.FileDownloader.addHeaders(get);
                HttpResponse response = new DefaultHttpClient().execute(get);
                int status = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                // Any status but 200 fails before onStart, so listeners see onError and onRelease
                // without onStart.
                if (status != 200 || entity == null) {
                    throw new IOException("HTTP " + status);
                }
                final long total = entity.getContentLength();
                post(l -> l.onStart(tag));
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                long done = 0;
                long startTime = SystemClock.elapsedRealtime();
                try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        // Checked before each write, so a buffer read after cancelling is dropped;
                        // setting cancelled also covers a stop asked by a listener.
                        if (cancelled || intercepted(done, total)) {
                            cancelled = true;
                            break;
                        }
                        out.write(buf, 0, n);
                        done += n;
                        final long finished = done;
                        // Clamped to 1 ms so the speed below never divides by zero.
                        final long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
                        // Average bytes per second since the body started: 65536 bytes after 500
                        // ms gives 65536 * 1000 / 500 = 131072.
                        final long speed = finished * 1000 / elapsed;
                        post(l -> {
                            l.onProgress(tag, finished, total, speed);
                            l.onDownloadProgress(tag, total, finished, speed);
                        });
                    }
                }
                if (cancelled) {
                    post(l -> l.onCancel(tag));
                } else {
                    post(l -> l.onComplete(tag));
                }
            } catch (final IOException | RuntimeException e) {
                post(l -> l.onError(tag, e));
            } finally {
                running.remove(tag);
                post(l -> l.onRelease());
            }
        }

        private boolean intercepted(long done, long total) {
            for (DownloadListener l : listeners) {
                // The first listener answering true ends the check; for each listener
                // shouldInterceptDownload is asked before onCheckNetwork.
                if (l.shouldInterceptDownload(tag, context, done, total) || l.onCheckNetwork(tag, context, done, total)) {
                    return true;
                }
            }
            return false;
        }

        private void post(final Callback callback) {
            // The listener list is read when this runs on the main thread, so listeners added or
            // removed meanwhile count as they stand then.
            mainHandler.post(() -> {
                for (DownloadListener l : listeners) {
                    callback.call(l);
                }
            });
        }
    }

    private interface Callback {
        void call(DownloadListener listener);
    }
}
