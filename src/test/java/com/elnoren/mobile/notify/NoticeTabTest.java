/*
 * Runs the main tab screen against a local stub server and checks the received-notice list it
 * shows. The screen's requests reach the server through a system property that points at it. Each
 * test registers a server answer, opens the tab bar's fourth child, then polls the main looper
 * until the list or the reload view is shown. setUp sets the host property and binds the account
 * service before any activity is built. tearDown stops the server and clears the property. texts
 * is public static and is also used by PictureSendDialogTest to read a list's shown rows.
 */
package com.elnoren.mobile.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The notices tab of the launcher lists the received notices the server gives. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTabTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        // Sets the app's host before the activity is built in each test, so every request in the
        // test goes to this stub server.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        MainTabActivityTest.bindAccountService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void noticesTabListsReceivedNotices() throws Exception {
        // One topped notice with an empty title and one ordinary notice; both must show, and the
        // topped one must come earlier in the tree walk.
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"topNotices\":[{\"id\":7,\"title\":\"\",\"content\":\"Room 204 today\",\"top\":1}],"
                + "\"notices\":{\"lastGetId\":0,\"list\":[{\"id\":11,\"title\":\"Sports day\",\"createrName\":\"Ms Lin\"}]}}}");
        MainTabActivity activity = openNoticesTab();
        List<String> texts = waitForText(activity, "Sports day");
        // Topped notices come first; a notice without a title shows its text.
        assertTrue(texts.indexOf("Room 204 today") < texts.indexOf("Sports day"));
        assertTrue(texts.contains("Ms Lin"));
        // Exactly one list request may be logged, so opening the tab loads the list once.
        assertEquals(1, noticeRequests().size());
    }

    @Test
    public void failedAnswerShowsTheReloadView() throws Exception {
        server.put("/receivedNoticeList", "{\"result\":0,\"errorMsg\":\"busy\"}");
        MainTabActivity activity = openNoticesTab();
        // Polls up to 1500 times at 10 ms, about 15 s, until the list request appears in the
        // server log, idling the main looper each round so posted callbacks run.
        for (int i = 0; i < 1500 && noticeRequests().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Seeing the request does not mean its failure was handled yet; one more short wait and
        // idle lets that run before the checks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, noticeRequests().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewReload).getVisibility());
    }

    /**
     * Keeps only GETs of the notice list; the prefix needs a query string, so a request to the
     * bare path would not be counted.
     */
    private List<String> noticeRequests() {
        List<String> out = new ArrayList<>();
        for (String request : server.requests()) {
            if (request.startsWith("GET /receivedNoticeList?")) {
                out.add(request);
            }
        }
        return out;
    }

    private MainTabActivity openNoticesTab() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup tabBar = activity.findViewById(R.id.main_tab_bar);
        // Child index 3 of the tab bar is taken as the notices tab; if the tab order changes, this
        // index must change with it.
        tabBar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Rebuilds the text list from scratch on each round, so texts that are no longer shown drop
     * out; if the text never appears, the failure message prints the last texts seen.
     */
    public static List<String> waitForText(MainTabActivity activity, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 1500 && !texts.contains(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            texts = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        }
        assertTrue(texts.toString(), texts.contains(text));
        return texts;
    }

    /**
     * Depth-first walk that adds each shown TextView's text in tree order, which lets callers
     * compare positions. A ViewGroup that is not shown is not descended into. The same list is
     * filled and returned.
     */
    public static List<String> texts(View view, List<String> out) {
        if (view.isShown() && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
