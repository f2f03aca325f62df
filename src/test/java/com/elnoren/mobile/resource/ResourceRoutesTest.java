/*
 * Checks where ResourceOpener sends a resource, from two starting points. The first is the rows of
 * a user's subscription list served by the stub. The second is a subject resource built in code,
 * whose redirect screen asks the server which page to open. In the subject test the same redirect
 * intent is replayed through redirectedUrl against three answers in turn. Each put replaces the
 * previous answer for that path, so the order of put and replay matters. setUp signs in as uid
 * 1001 before any screen is built.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.contacts.ui.ContactsPersonActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.resource.ui.UserResourceActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.stub.LocalServer;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.SsvideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tapped resource opens on the screen its kind names (ResourceOpener), here from a user's
 * subscription list as the server gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceRoutesTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        TestSession.signIn("1001", "2002", "alice");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void eachKindOpensItsScreen() throws Exception {
        // Seven rows in order: the first six match the six expected screens by index, and the
        // seventh has a kind with empty content.
        server.put("/getUserSubscriptions", "{\"result\":1,\"data\":{\"list\":["
                + "{\"cataid\":\"100000015\",\"key\":\"w1\",\"name\":\"Site\",\"content\":{\"resUrl\":\"http://site.example/a\",\"resTitle\":\"Site\"}},"
                + "{\"cataid\":\"100000011\",\"key\":\"v1\",\"name\":\"Lectures\",\"content\":{\"uuid\":\"s5\",\"channel\":\"Lectures\"}},"
                + "{\"cataid\":\"100000012\",\"key\":\"a1\",\"name\":\"Poems\",\"content\":{\"uuid\":\"d7\",\"channel\":\"Poems\"}},"
                + "{\"cataid\":\"100000019\",\"key\":\"f1\",\"name\":\"Plan\",\"content\":{\"id\":\"f1\",\"name\":\"plan.pdf\"}},"
                + "{\"cataid\":\"100000002\",\"key\":\"tea_c1\",\"name\":\"Optics\",\"content\":{\"id\":\"c1\",\"name\":\"Optics\"}},"
                + "{\"cataid\":\"0\",\"key\":\"t1\",\"name\":\"Contacts\",\"content\":{\"appId\":\"tongxunlu\",\"name\":\"Contacts\"}},"
                + "{\"cataid\":\"100000099\",\"key\":\"x1\",\"name\":\"Other\",\"content\":{}}]}}");
        Activity list = Robolectric.buildActivity(UserResourceActivity.class,
                new Intent().putExtra("puid", "3003")).setup().get();
        // The list is taken as the first child of the content frame, so the screen's root view
        // must be the ListView.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Waits up to 1500 rounds of 50 ms for all seven rows, since the clicks below go by
        // position.
        for (int i = 0; i < 1500 && listView.getAdapter().getCount() < 7; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Class<?>[] screens = {WebAppViewerActivity.class, SsvideoPlayerActivity.class, AudioPlayerActivity3.class,
                CloudDetailsActivity.class, TeacherCourseActivity.class, ContactsPersonActivity.class};
        // The intents are kept so that the web row's parameters can be checked after the loop.
        Intent[] opened = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            // Clicks by position with a null view; the next started activity must be the screen at
            // the same index.
            listView.performItemClick(null, i, 0);
            opened[i] = shadowOf(list).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        // The web row's resUrl travels inside the WebViewerParams parcelable under
        // webViewerParams.
        assertEquals("http://site.example/a", ((WebViewerParams) opened[0].getParcelableExtra("webViewerParams")).getUrl());
        // A kind the opener does not know opens nothing.
        listView.performItemClick(null, 6, 0);
        // getNextStartedActivity takes intents off the queue, so null here means the seventh click
        // started nothing.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aSubjectOpensThePageTheServerRedirectsTo() throws Exception {
        Activity list = Robolectric.buildActivity(UserResourceActivity.class, new Intent().putExtra("puid", "3003")).setup().get();
        Resource subject = new Resource();
        subject.setCataid("100000001");
        subject.setKey("sub_m1");
        subject.setCfid(-0xff01);
        subject.setContent("{\"appId\":\"m1\",\"aid\":\"9\",\"cataId\":\"100000001\",\"name\":\"Maths\",\"url\":\"http://subject.example/m1\"}");
        // The opener does not open a viewer for a subject; it first starts
        // SubjectRedirectActivity.
        new ResourceOpener(list).openResource(subject);
        Intent redirect = shadowOf(list).getNextStartedActivity();
        assertEquals(SubjectRedirectActivity.class.getName(), redirect.getComponent().getClassName());

        // The answer is put after the intent is taken, because the request is only made once
        // redirectedUrl builds the screen.
        server.put("/subjectRedirect", "{\"result\":1,\"data\":{\"url\":\"http://subject.example/new\"}}");
        assertEquals("http://subject.example/new", redirectedUrl(redirect));
        // An error answer opens the subject's own page.
        server.put("/subjectRedirect", "{\"result\":0}");
        assertEquals("http://subject.example/m1", redirectedUrl(redirect));
        // So does a success answer without data.
        server.put("/subjectRedirect", "{\"result\":1}");
        assertEquals("http://subject.example/m1", redirectedUrl(redirect));
        // The request carries the session uid and the aid and cataId from the subject's content
        // JSON.
        assertTrue(server.requests().toString(), server.requests().toString()
                .contains("/subjectRedirect?uid=1001&aid=9&cataId=100000001"));
    }

    /** Runs the redirect screen; the URL of the last viewer it opens. */
    private static String redirectedUrl(Intent redirect) throws Exception {
        Activity screen = Robolectric.buildActivity(SubjectRedirectActivity.class, redirect).setup().get();
        // Polls every 50 ms for up to 1500 rounds until the screen finishes itself after its
        // answer.
        for (int i = 0; i < 1500 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One viewer opens.
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        // A second started activity fails here, so each answer may open only one viewer.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(WebAppViewerActivity.class.getName(), viewer.getComponent().getClassName());
        return ((WebViewerParams) viewer.getParcelableExtra("webViewerParams")).getUrl();
    }
}
