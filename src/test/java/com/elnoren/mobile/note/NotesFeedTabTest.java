/*
 * Robolectric tests that open the main tab screen against a local stub server, switch to its
 * second tab and check what the notes feed shows and asks for. setUp points the app's host
 * property at the server and saves a signed-in user with id 1001 and puid 2002. tearDown stops the
 * server and clears the property. Each test stubs the server's replies before the tab opens. It
 * then polls the main looper until the expected text, request or view state appears. findList,
 * requests and openNotesTab are the helpers the tests share.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.notify.NoticeTabTest;
import com.elnoren.mobile.user.UserInfo;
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

/** The notes tab of the launcher: the signed-in user's feed of topics and notes from the server. */
@RunWith(RobolectricTestRunner.class)
public class NotesFeedTabTest {
    /**
     * A new server per test; the replies put into it and the requests it records are what each
     * test sets up and checks.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        // The host property is set before the cookie and any activity, so they use this test's
        // server; tearDown clears it so it does not carry over.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        Context context = RuntimeEnvironment.getApplication();
        MainTabActivityTest.bindAccountService(context);
        UserInfo user = new UserInfo();
        // The puid 2002 set here is what feedListsTopicsAndNotes expects to find in the feed
        // request.
        user.setId("1001");
        user.setPuid("2002");
        user.setName("alice");
        user.setLoginState(1);
        CookieManager.getInstance().setCookie(ApiUrls.getBaseUrl(), "uid=1001");
        LoginManager.getInstance(context).saveUser(user);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void feedListsTopicsAndNotes() throws Exception {
        // A feed with two rows: a topic row of type 1 and a note row of type 2, with allCount 2 to
        // match.
        server.put("/groupsDynamic", "{\"result\":1,\"data\":{\"index_updateTime\":-1,\"index_Id\":\"\",\"allCount\":2,\"list\":["
                + "{\"type\":1,\"topic\":{\"id\":5,\"title\":\"Trip to the hills\",\"content\":\"Who joins?\",\"circleId\":3}},"
                + "{\"type\":2,\"note\":{\"cid\":\"n1\",\"title\":\"Reading list\",\"content\":\"Three books\",\"createrPuid\":\"9\",\"createrName\":\"Bo\"}}]}}");
        MainTabActivity activity = openNotesTab();
        // The topic title is on the first row, so its text is what shows the feed has loaded.
        NoticeTabTest.waitForText(activity, "Trip to the hills");
        // The note is the second row, below the fold: its row data is in the list.
        List<String> notes = new ArrayList<>();
        android.widget.ListView listView = findList(activity.getWindow().getDecorView());
        // The test reads the adapter's items, not their views, so rows below the fold count. The
        // topic row has no note, so only "Reading list" is collected.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof com.elnoren.mobile.group.DynamicDataInfo && ((com.elnoren.mobile.group.DynamicDataInfo) item).getNote() != null) {
                notes.add(((com.elnoren.mobile.group.DynamicDataInfo) item).getNote().getTitle());
            }
        }
        assertEquals("[Reading list]", notes.toString());
        // Other test classes' screens may still be alive and refresh too: this user's request is among them.
        assertTrue(requests("/groupsDynamic?").stream().anyMatch(request -> request.contains("puid=2002")));
    }

    @Test
    public void anotherUsersNoteOpensFromTheServer() throws Exception {
        // One note whose creator puid is 9, not the signed-in user's 2002, so it belongs to
        // another user.
        server.put("/groupsDynamic", "{\"result\":1,\"data\":{\"index_updateTime\":-1,\"index_Id\":\"\",\"allCount\":1,\"list\":["
                + "{\"type\":2,\"note\":{\"cid\":\"n8\",\"title\":\"Bird count\",\"content\":\"Nine\",\"createrPuid\":\"9\"}}]}}");
        // The full content "Nine robins" is only in this reply, so seeing it proves the note
        // screen fetched the note from the server.
        server.put("/noteInfo", "{\"result\":1,\"msg\":{\"type\":2,\"note\":{\"cid\":\"n8\",\"title\":\"Bird count\",\"content\":\"Nine robins\"}}}");
        MainTabActivity activity = openNotesTab();
        NoticeTabTest.waitForText(activity, "Bird count");
        android.widget.ListView listView = findList(activity.getWindow().getDecorView());
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (listView.getAdapter().getItem(i) instanceof com.elnoren.mobile.group.DynamicDataInfo) {
                // ListView children are only the laid-out rows, so the child index is the position
                // minus the first visible position. With one row, one click is made.
                listView.performItemClick(listView.getChildAt(i - listView.getFirstVisiblePosition()), i, i);
            }
        }
        android.content.Intent open = shadowOf(activity).getNextStartedActivity();
        // The intent that the click started is built into a real note screen.
        com.elnoren.mobile.note.ui.ShowNoteActivity note = Robolectric.buildActivity(com.elnoren.mobile.note.ui.ShowNoteActivity.class, open).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        // This polls up to 1500 times, 10 ms apart, for about 15 seconds. Each pass idles the main
        // looper so posted callbacks run before the search.
        for (int i = 0; i < 1500 && shown.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            note.getWindow().getDecorView().findViewsWithText(shown, "Nine robins", View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(1, shown.size());
        // The first note request must name the clicked note's cid, n8.
        assertTrue(requests("/noteInfo?").get(0).contains("cid=n8"));
    }

    @Test
    public void failedPageShowsTheReloadView() throws Exception {
        // A result of 0 is the failing reply, so the page load fails.
        server.put("/groupsDynamic", "{\"result\":0,\"errorMsg\":\"busy\"}");
        MainTabActivity activity = openNotesTab();
        // Wait until the feed request has reached the server before timing the failure.
        for (int i = 0; i < 1500 && requests("/groupsDynamic?").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The sleep lets the reply arrive. idleFor then moves the looper clock two seconds on, so
        // delayed posts run too.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        View reload = activity.findViewById(R.id.viewReload);
        assertEquals(View.VISIBLE, reload.getVisibility());
    }

    /**
     * A depth-first search that returns the first shown ListView, or null if there is none.
     */
    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView && view.isShown()) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<String> requests(String prefix) {
        List<String> out = new ArrayList<>();
        for (String request : server.requests()) {
            // Recorded requests start with the method and then the path, so only GET requests to
            // that path match.
            if (request.startsWith("GET " + prefix)) {
                out.add(request);
            }
        }
        return out;
    }

    private MainTabActivity openNotesTab() {
        // The second child of the tab bar is the tab that these tests treat as the notes tab;
        // idling afterwards lets its click work run.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup tabBar = activity.findViewById(R.id.main_tab_bar);
        tabBar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
