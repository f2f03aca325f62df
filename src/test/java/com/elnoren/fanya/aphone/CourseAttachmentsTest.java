/*
 * Drives the teacher's course data screen, TeacherCourseDataActivity, against a LocalServer whose
 * URL is set as the API host. setUp signs in, answers the add call and opens the screen for course
 * k1. Each test taps a list entry by its label, feeds the started activity's result back to the
 * screen with receiveResult, then polls the server's request log until the addCourseData post
 * appears. The photo test also runs ImageUploadActivity itself and relays its result intent, so
 * the upload request comes before the add post.
 */
package com.elnoren.fanya.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.webapp.ui.ImageUploadActivity;
import com.elnoren.stub.LocalServer;
import com.gartetor.util.DigestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;

/** Course attachments: a pick of the course data screen is posted to the course's data. */
@RunWith(RobolectricTestRunner.class)
public class CourseAttachmentsTest {
    /**
     * Each entry in its requests() log starts with the method and path, so tests match requests by
     * prefix and read the form body with contains.
     */
    private LocalServer server;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        TestSession.resetTapClock();
        TestSession.signIn("u1", "2001", "Lin");
        server = new LocalServer(null);
        // Set before the screen is built so its requests reach this server; tearDown clears it so
        // a later test does not inherit a stopped server's URL.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        server.put("/course/addCourseData", "{\"status\":true}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherCourseDataActivity.class)
                .putExtra("courseId", "k1").putExtra("courseName", "Physics");
        // setup() takes the activity through create, start and resume, so its list is in place for
        // tap().
        screen = Robolectric.buildActivity(TeacherCourseDataActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void linkIsAddedToTheCourseData() throws Exception {
        // tap() returns null when no entry has this label, and getComponent() would then throw.
        Intent linker = tap("链接");
        assertEquals(NoteLinkerActivity.class.getName(), linker.getComponent().getClassName());
        // Delivered as if the note linker had returned these extras; the screen builds the course
        // data entry from them.
        shadowOf(screen).receiveResult(linker, Activity.RESULT_OK, new Intent().putExtra("title", "Notes")
                .putExtra("text", "t").putExtra("img", "i").putExtra("linker_url", "http://x.example/a/"));
        // waitForRequest URL-decodes the request, so the form fields can be matched as plain text.
        String post = waitForRequest("POST /course/addCourseData");
        assertTrue(post, post.contains("courseId=k1&rootId=&dataStr="));
        // The link's key is made without its last slash.
        assertTrue(post, post.contains("100000015") && post.contains(DigestUtil.digest("http://x.example/a")));
        // The toast follows the asynchronous reply, so this polls for up to 1500 × 10 ms ≈ 15 s,
        // idling the main looper on each turn.
        for (int i = 0; i < 1500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoIsUploadedThenAdded() throws Exception {
        // The add post must then carry this reply's objectid o7 and name p.jpg.
        server.put("/uploadFile", "{\"name\":\"p.jpg\",\"objectid\":\"o7\",\"size\":\"3\",\"type\":\"jpg\"}");
        // Set before the tap so the photo entry finds external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent camera = tap("拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The three bytes written to the output URI named in the capture intent become the photo.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The result data is null because the photo is read from the EXTRA_OUTPUT file, not from
        // the result intent.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent upload = shadowOf(screen).getNextStartedActivity();
        // The uploader is run by the test itself; its upload carries uid=u1 from signIn.
        Activity uploader = Robolectric.buildActivity(ImageUploadActivity.class, upload).setup().get();
        assertTrue(waitForRequest("POST /uploadFile").startsWith("POST /uploadFile?uid=u1&type=image"));
        // The uploader finishes once it has set its result, which is then handed back to the
        // screen.
        for (int i = 0; i < 1500 && !uploader.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(screen).receiveResult(upload, Activity.RESULT_OK, shadowOf(uploader).getResultIntent());
        String post = waitForRequest("POST /course/addCourseData");
        assertTrue(post, post.contains("o7") && post.contains("p.jpg"));
    }

    /**
     * Clicks each entry whose text equals the label in the list that is the content view's first
     * child. It then returns the next started intent, or null if nothing started.
     */
    private Intent tap(String label) {
        ListView list = (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list, i, i);
            }
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Polls up to 500 × 10 ms ≈ 5 s. On a match it idles once more so the app handles the reply,
     * and returns the decoded request; otherwise it fails listing every request seen.
     */
    private String waitForRequest(String start) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (String request : server.requests()) {
                if (request.startsWith(start)) {
                    shadowOf(Looper.getMainLooper()).idle();
                    return URLDecoder.decode(request, "UTF-8");
                }
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError(start + " not in " + server.requests());
    }
}
