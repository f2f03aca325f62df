/*
 * Runs as a started Android service that saves replay chapters to disk over HTTP. onStartCommand
 * stores the course row, clears stale cancel marks for the requested chapters, then queues one
 * task on a single-thread executor, so chapters from all start requests download one after another
 * in arrival order. download() records each chapter's file path and progress through CCChapterDao
 * as it goes, resuming from the length of a partial file. The cancelled set is shared between the
 * EventBus handler and the worker thread, which checks it between reads.
 */
package com.elnoren.mobile.classicalcourse;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads replay chapters into CCConfig.DOWNLOAD_DIR, one at a time, resuming from the bytes
 * already saved. Extras: "course_info" (the course row, saved first), "chapter_info" (the
 * chapters), "download_info" (chapter tag to URL), "share_info" and "time_stamp". Each chapter row
 * records its progress; a finished one gets download_status 2. A DownloadCancelEvent stops the
 * chapter with that tag and keeps what was saved.
 */
public class CCDownloadService extends Service {

    /** download_status of a chapter being downloaded and of a finished one */
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_DONE = 2;

    /**
     * One worker thread: a second start request waits behind the first instead of writing in
     * parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Concurrent set: tags are added on the EventBus delivery thread and read on the worker
     * thread.
     */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        CCCourseInfoEntity course = (CCCourseInfoEntity) intent.getSerializableExtra("course_info");
        final ArrayList<CCChapterEntity> chapters = intent.getParcelableArrayListExtra("chapter_info");
        @SuppressWarnings("unchecked")
        final Map<String, String> urls = (Map<String, String>) intent.getSerializableExtra("download_info");
        final String share = intent.getStringExtra("share_info");
        final String timeStamp = intent.getStringExtra("time_stamp");
        if (course != null) {
            CCCourseInfoDbHelper.getInstance(this).save(course);
        }
        for (CCChapterEntity chapter : chapters) {
            // A chapter requested again must not stay stopped by an earlier cancel, so its tag is
            // cleared before the task is queued.
            cancelled.remove(chapter.getTag());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (CCChapterEntity chapter : chapters) {
                    // share and timeStamp are set on the worker thread just before each chapter
                    // starts, so they go into its first save.
                    chapter.setShare(share);
                    chapter.setTimeStamp(timeStamp);
                    download(chapter, urls.get(chapter.getTag()));
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void download(CCChapterEntity chapter, String url) {
        CCChapterDao dao = CCChapterDao.getInstance(this);
        File file = new File(CCConfig.DOWNLOAD_DIR + "/" + chapter.getPuid() + "/"
                + chapter.getCourseId(), chapter.getId() + ".ccr");
        file.getParentFile().mkdirs();
        chapter.setFilePath(file.getAbsolutePath());
        chapter.setDownloadStatus(STATUS_DOWNLOADING);
        chapter.setStartDownload(1);
        dao.save(chapter);
        try {
            long done = file.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Example: a 1,000,000-byte partial file asks for bytes=1000000-; a 206 reply of
            // 500,000 bytes gives a total of 1,500,000 and appends. Any other reply code resets
            // done to 0 and the stream opens without append, truncating the file.
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            boolean resumed = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!resumed) {
                done = 0;
            }
            chapter.setTotalSize(done + connection.getContentLength());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, resumed);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Cancel is seen only after a read returns, and that chunk is not written, so
                    // the file ends on the previous write.
                    if (cancelled.contains(chapter.getTag())) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is saved after every chunk of up to 64 KB.
                    chapter.setCurrentSize((int) done);
                    dao.save(chapter);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            // A cancelled chapter keeps status 1 and its partial file, which the next request for
            // it resumes.
            if (!cancelled.contains(chapter.getTag())) {
                chapter.setDownloadStatus(STATUS_DONE);
            }
        } catch (Exception e) {
            Log.e(CCConfig.TAG, Log.getStackTraceString(e));
        }
        // Reached after success, cancel or an exception caught above, so startDownload goes back
        // to 0 in each of those cases.
        chapter.setStartDownload(0);
        dao.save(chapter);
    }

    @Subscribe
    public void onDownloadCancel(DownloadCancelEvent event) {
        cancelled.add(event.getTag());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // shutdownNow drops chapters still queued and interrupts the worker.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
