/*
 * Opens another person's profile screen with uid and puid extras and checks what the stub server's
 * answers put on screen. A successful /userProfile answer must show the given rows and lead to a
 * follow-state request for the same uid. A failure answer's errorMsg must appear as a toast. setUp
 * signs in a test user and points the API host at the stub. open builds the activity, then spends
 * a fixed time sleeping and idling so both requests can complete.
 */
package com.elnoren.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.notify.NoticeTabTest;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A person's profile from the server: rows and follow state, or the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class PersonProfileTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        TestSession.signIn("1001", "p1", "lilei");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void profileShowsTheServersRowsOrItsRefusal() throws Exception {
        // No "name": the given name colour is a blanked literal (see NOTE), the other rows show.
        server.put("/userProfile", "{\"result\":1,\"msg\":{\"uid\":\"2002\",\"puid\":\"p2\",\"phone\":\"13812345678\","
                + "\"schoolname\":\"Example University\",\"dept\":\"Library\",\"sex\":1}}");
        // Both follow flags are true; the test checks only that the request was made, not how the
        // flags are shown.
        server.put("/followState", "{\"result\":1,\"data\":{\"isFollower\":true,\"isFollowed\":true}}");
        LoginInfoActivity activity = open("2002", "p2");
        List<String> texts = NoticeTabTest.texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        // The department and phone rows must appear as sent.
        assertTrue(texts.toString(), texts.contains("Library") && texts.contains("13812345678"));
        // The follow-state lookup is keyed by the profile's uid, 2002.
        assertTrue(server.requests().toString(), server.requests().toString().contains("/followState?uid=2002"));

        // Replacing the answer before the second open makes the same endpoint refuse.
        server.put("/userProfile", "{\"result\":0,\"errorMsg\":\"no such user\"}");
        open("2003", "p3");
        assertEquals("no such user", ShadowToast.getTextOfLatestToast());
    }

    private static LoginInfoActivity open(String uid, String puid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginInfoActivity.class)
                .putExtra("uid", uid).putExtra("puid", puid);
        LoginInfoActivity activity = Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get();
        // Nothing ends this loop early: 100 passes of a 20 ms sleep, about 2 s in all, each
        // followed by an idle of the main looper.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
