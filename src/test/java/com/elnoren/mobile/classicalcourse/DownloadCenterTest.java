/*
 * Seeds the course and chapter stores for one puid and opens DownloadCenterActivity. It checks the
 * offline course row's summary and that only the unfinished chapter is listed as downloading. It
 * then taps that chapter's download button and searches the started services for the
 * CCDownloadService intent.
 */
package com.elnoren.mobile.classicalcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterActivity;
import com.elnoren.mobile.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The download center lists the user's offline courses and the chapters still downloading; a
 * tap on a chapter's button starts its download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {

    @Test
    public void listsOfflineCoursesAndStartsAChapterDownload() {
        String puid = "90817";
        // The current user's puid is set to the same value the saved course and chapters carry.
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser().setPuid(puid);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CCCourseInfoEntity course = new CCCourseInfoEntity();
        course.setId(3);
        course.setPuid(puid);
        course.setCourseName("Physics");
        course.setClassify("{\"cname\":\"Science\"}");
        course.setChapterCount(10);
        course.setTimeStamp(format.format(new Date()));
        // The expiry is now plus 3 × 86,400,000 ms, that is three days, in the same pattern as the
        // time stamp.
        course.setExpiryTime(format.format(new Date(System.currentTimeMillis() + 3 * 86400000L)));
        CCCourseInfoDbHelper.getInstance(RuntimeEnvironment.getApplication()).save(course);
        chapter(puid, 1, 2, "Waves");
        chapter(puid, 2, 1, "Optics");

        DownloadCenterActivity activity = Robolectric.setupActivity(DownloadCenterActivity.class);
        RecyclerView offline = activity.findViewById(R.id.rv_offline_courses);
        RecyclerView downloading = activity.findViewById(R.id.rv_downloading);
        assertEquals(1, offline.getAdapter().getItemCount());
        // Of the two chapters only Waves, with status 2, counts as downloaded. That gives 1
        // chapter of 5 × 1024 × 1024 bytes, shown as 5.0 M, out of the course's chapter count of
        // 10.
        assertEquals("已下载 1(5.0 M) | 全部 10",
                ((TextView) offline.getChildAt(0).findViewById(R.id.download_count)).getText().toString());
        // The finished chapter is not among the downloads.
        assertEquals(1, downloading.getAdapter().getItemCount());
        View row = downloading.getChildAt(0);
        assertEquals("Optics", ((TextView) row.findViewById(R.id.chapter_name)).getText().toString());

        View button = row.findViewById(R.id.download_btn);
        // A down event and an up event at the same point and time, both at the current uptime,
        // make a tap on the button.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent service = shadowOf(activity).getNextStartedService();
        // Other services may have been started before the download service, so the queue is read
        // until the CCDownloadService intent comes up. Once the queue is empty,
        // getNextStartedService returns null and the loop throws.
        while (!CCDownloadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(activity).getNextStartedService();
        }
        assertTrue(service.hasExtra("course_info"));
    }

    /**
     * Saves one chapter of course 3 for the given puid, id, status and name. Every chapter gets a
     * 5 MiB total size and a download URL ending in its id.
     */
    private static void chapter(String puid, int id, int status, String name) {
        CCChapterEntity chapter = new CCChapterEntity();
        chapter.setPuid(puid);
        chapter.setCourseId(3);
        chapter.setId(id);
        chapter.setChapterName(name);
        chapter.setClassify("{\"cname\":\"Science\"}");
        chapter.setDownloadStatus(status);
        chapter.setTotalSize(5L * 1024 * 1024);
        chapter.setDownloadUrl("https://cc-record.example/download/" + id);
        CCChapterDao.getInstance(RuntimeEnvironment.getApplication()).save(chapter);
    }
}
