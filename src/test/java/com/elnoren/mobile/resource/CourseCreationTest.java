/*
 * Tests for the course create screen, run against a fresh LocalServer with the API host pointed at
 * it and a signed-in user saved before each test. Creating first gets a refusal, then a course
 * whose id leads to the QR code screen and its invite code request. Edit mode gets the course
 * through the intent, shows its introduction, and saves it to the edit endpoint. Every tap goes
 * through tap, which advances the main looper clock first, and every asynchronous result is
 * awaited with waitUntil.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.ui.CourseQrCodeActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.LocalServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A teacher creates a course on the home tab's create screen; the server's new course opens on its
 * QR code screen, which shows the class invite code the server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseCreationTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees only its own recorded requests.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Resets the shared tap clock so an earlier test's taps do not get this test's first tap
        // dropped.
        TestSession.resetTapClock();
        server = new LocalServer(null);
        // Has to be set before any screen is built so its requests go to the stub server; tearDown
        // clears it for the next test.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setName("alice");
        user.setLoginState(1);
        // A saved user with login state 1 makes the screens act as signed in.
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void createdCourseOpensItsQrCode() throws Exception {
        // result 0 is a refusal: the screen re-enables its send button and shows errorMsg as a
        // toast, which is what the next two lines wait for.
        server.put("/courseApi", "{\"result\":0,\"errorMsg\":\"name taken\"}");
        Activity refused = submit("Optics");
        waitUntil(() -> refused.findViewById(R.id.btnRight).isEnabled());
        assertEquals("name taken", ShadowToast.getTextOfLatestToast());

        // content is a JSON string inside the JSON, hence the double escaping; its id c77 is what
        // the QR code request carries as courseId.
        server.put("/courseApi", "{\"result\":1,\"data\":{\"cataid\":\"100000002\",\"key\":\"c77\","
                + "\"content\":\"{\\\"id\\\":\\\"c77\\\",\\\"name\\\":\\\"Optics\\\"}\"}}");
        // The QR image URL points back at the stub server, so fetching it stays local.
        server.put("/courseQrCode", "{\"data\":[{\"invitecode\":\"K3X9\",\"cls2dbcurl\":\"" + server.url() + "/qr.png\"}]}");
        Activity created = submit("Optics");
        // A one-element array lets the lambda store the intent it finds.
        Intent[] next = new Intent[1];
        // The QR screen is started through the application context, so the intent is read from the
        // application's shadow rather than from the activity's.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(CourseQrCodeActivity.class.getName(), next[0].getComponent().getClassName());

        Activity qr = Robolectric.buildActivity(CourseQrCodeActivity.class, next[0]).setup().get();
        TextView invite = qr.findViewById(R.id.tv_invite_code);
        waitUntil(() -> "K3X9".contentEquals(invite.getText()));
        // Index 1 is the second creation attempt, because index 0 holds the refused one.
        assertTrue(server.requests().get(1), server.requests().get(1).startsWith("POST /courseApi?action=createCourse"));
        assertTrue(server.requests().get(1), server.requests().get(1).contains("Optics"));
        // The form is sent as multipart, and one of its parts is named isInterface.
        assertTrue(server.requests().get(1), server.requests().get(1).contains("name=\"isInterface\""));
        assertTrue(server.requests().toString(), server.requests().toString().contains("/courseQrCode?courseId=c77"));
    }

    @Test
    public void editedCourseShowsItsIntroduction() {
        Course course = new Course();
        course.id = "c77";
        course.name = "Optics";
        course.infocontent = "Light and lenses";
        Activity screen = edit(course);
        TextView introduction = screen.findViewById(R.id.tv_description);
        assertTrue(introduction.isShown());
        assertEquals("Light and lenses", introduction.getText().toString());
    }

    @Test
    public void editedCourseIsSavedUnderItsId() throws Exception {
        Course course = new Course();
        course.id = "c77";
        course.name = "Optics";
        course.teacherfactor = "Ms Lin";
        Activity screen = edit(course);
        server.put("/editCourse", "{\"result\":1}");
        tap(screen.findViewById(R.id.btnRight));
        // The screen finishing is the sign that the edit was saved.
        waitUntil(() -> screen.isFinishing());
        // Nothing was sent before the tap, so the save is request 0.
        String sent = server.requests().get(0);
        assertTrue(sent, sent.startsWith("POST /editCourse") && sent.contains("name=\"courseId\""));
    }

    /** The create screen opened to edit the course. */
    private static Activity edit(Course course) {
        // The cast selects the Parcelable overload of putExtra, which the screen reads back as
        // course.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CreateCourseActivity.class)
                .putExtra("mode", CreateCourseActivity.MODE_EDIT).putExtra("course", (Parcelable) course);
        return Robolectric.buildActivity(CreateCourseActivity.class, edit).setup().get();
    }

    /** The home tab's create screen, the name typed and sent. */
    private static Activity submit(String courseName) {
        Intent create = new Intent(RuntimeEnvironment.getApplication(), CreateCourseActivity.class)
                .putExtra("folderId", -1L).putExtra("mode", CreateCourseActivity.MODE_CREATE);
        Activity screen = Robolectric.buildActivity(CreateCourseActivity.class, create).setup().get();
        EditText name = screen.findViewById(R.id.et_course_name);
        // The name field is given focus before typing, as a user's tap on it would.
        shadowOf(screen).setCurrentFocus(name);
        name.setText(courseName);
        tap(screen.findViewById(R.id.btnRight));
        return screen;
    }

    /** Taps v half a second or more after the last tap, as the screen drops faster ones. */
    private static void tap(View v) {
        // Moving the clock on one second keeps each tap clear of the half-second window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    /**
     * Checks the condition before each of up to 1500 rounds of a 50 ms sleep and a main-looper
     * idle, then fails the test if it never held.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 1500 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }
}
