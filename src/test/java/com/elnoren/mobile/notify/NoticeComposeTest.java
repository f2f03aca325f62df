/*
 * Robolectric tests of the notice compose screen. The screen is reached from the title bar of the
 * main screen's fourth tab and talks to a stub server from TestSession.serveSignedIn. Receivers
 * are picked through chains of screens. Robolectric does not hand results between activities by
 * itself, so each helper passes a finished screen's result to its opener with back, innermost
 * first. Each opener is paused and stopped while the next screen is in front, then restarted and
 * resumed. The tests check the send button's state, the upload request, the toast showing the
 * server's reason, and the receiver chips.
 */
package com.elnoren.mobile.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A notice written from the notices tab, to people picked by department or found by the search. */
@RunWith(RobolectricTestRunner.class)
public class NoticeComposeTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.serveSignedIn();
        // A static receiver list that outlives one screen; clearing it keeps an earlier test's
        // receivers out of this one.
        CreateNoticeActivity2.receiverListOne.clear();
        // An empty notice list, so the notices tab the compose screen is opened from loads with no
        // rows.
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[]}}}");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void noticeIsRefusedWithoutReceiversThenSent() throws Exception {
        server.put("/noticeUpload", "{\"result\":1,\"data\":{\"id\":77}}");
        ActivityController<CreateNoticeActivity2> screen = openCompose();
        CreateNoticeActivity2 compose = screen.get();

        // The form shows; a title but nobody to send to: the send button stays off.
        View title = compose.findViewById(R.id.etTitle);
        // A height above 0 shows the title field is laid out, not only attached.
        assertTrue(title.isShown() && title.getHeight() > 0 && compose.findViewById(R.id.btn_add).isShown());
        ((EditText) title).setText("Sports day");
        ((EditText) compose.findViewById(R.id.etContent)).setText("Friday, bring shoes");
        shadowOf(Looper.getMainLooper()).idle();
        // A title and content with no receivers must leave the send button unclickable.
        assertFalse(compose.findViewById(R.id.tvSend).isClickable());

        serveDepartment(server);
        // Two of the department's three people are ticked; their uids 31 and 32 are what the
        // upload must carry as "31,32".
        pickByDepartment(compose, screen, R.id.btn_add, "Wang Fang", "Li Lei");
        View send = compose.findViewById(R.id.tvSend);
        assertTrue(send.isClickable());

        send.performClick();
        String upload = null;
        // Compose only finishes here after the upload reply, so the loop waits for that for up to
        // about 15 seconds.
        for (int i = 0; i < 1500 && !compose.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String request : server.requests()) {
            // Keeps the last notice upload request seen, or null if there was none.
            upload = request.startsWith("POST /noticeUpload?") ? request : upload;
        }
        // On failure the message lists every recorded request.
        assertTrue(String.valueOf(server.requests()), upload != null && upload.contains("puid=2002"));
        assertTrue(upload, upload.contains("Sports day") && upload.contains("Friday, bring shoes") && upload.contains("31,32"));
        assertTrue(compose.isFinishing());
    }

    @Test
    public void refusedNoticeShowsTheServersReason() throws Exception {
        // A refusal with result 0; the test expects its errorMsg as a toast and the screen to stay
        // open.
        server.put("/noticeUpload", "{\"result\":0,\"errorMsg\":\"Sending is closed today\"}");
        ActivityController<CreateNoticeActivity2> screen = openCompose();
        CreateNoticeActivity2 compose = screen.get();
        ((EditText) compose.findViewById(R.id.etTitle)).setText("Sports day");
        serveDepartment(server);
        pickByDepartment(compose, screen, R.id.btn_add, "Wang Fang");
        compose.findViewById(R.id.tvSend).performClick();
        // Poll until the latest toast holds the server's reason.
        for (int i = 0; i < 1500 && !"Sending is closed today".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sending is closed today", ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());
    }

    @Test
    public void receiverFoundBySearchIsAdded() throws Exception {
        // A search reply with one person, uid 34.
        server.put("/searchPersons", "{\"result\":1,\"data\":{\"allCount\":1,\"list\":[{\"uid\":\"34\",\"puid\":\"34\",\"name\":\"Sun Li\"}]}}");
        ActivityController<CreateNoticeActivity2> screen = openCompose();
        CreateNoticeActivity2 compose = screen.get();
        compose.findViewById(R.id.btn_add).performClick();
        Intent to = shadowOf(compose).getNextStartedActivity();
        // Compose is paused and stopped, as it would be behind the receiver screen, and resumed
        // once the pick is handed back.
        screen.pause().stop();
        Activity receivers = start(to);
        searchAndPick(receivers, "Sun", "Sun Li");
        back(compose, to, receivers);
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> chips = new ArrayList<>();
        // The picked receiver shows as a chip inside view_wordwrap.
        compose.findViewById(R.id.view_wordwrap).findViewsWithText(chips, "Sun Li", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(chips.get(0).isShown());
    }

    /** The compose screen as the notices tab's title bar button opens it. */
    public static ActivityController<CreateNoticeActivity2> openCompose() {
        // The fourth tab-bar child opens the notices tab; the right button of the first shown
        // title bar then starts the compose screen, built here from that intent.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((com.elnoren.mobile.chat.widget.TitleBarView) shownView(main.getWindow().getDecorView(), 0)).btnRight.performClick();
        ActivityController<CreateNoticeActivity2> screen = Robolectric.buildActivity(CreateNoticeActivity2.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Department Teaching with Wang Fang (31), Li Lei (32) and Zhao Min (33). */
    static void serveDepartment(LocalServer server) {
        // Department d1 reports 3 users. subDepts is empty, so the department screen lists only
        // the three people below.
        server.put("/departments", "{\"result\":1,\"msg\":[{\"id\":\"d1\",\"name\":\"Teaching\",\"usercount\":3}]}");
        server.put("/subDepts", "{\"result\":1,\"msg\":[]}");
        server.put("/deptPersons", "{\"result\":1,\"msg\":[{\"uid\":\"31\",\"puid\":\"31\",\"name\":\"Wang Fang\"},"
                + "{\"uid\":\"32\",\"puid\":\"32\",\"name\":\"Li Lei\"},{\"uid\":\"33\",\"puid\":\"33\",\"name\":\"Zhao Min\"}]}");
    }

    /**
     * As a user picks: the "to" or cc add button, 部门, Teaching, a tick on each person, 确定; each
     * screen's result goes back to its opener.
     */
    public static void pickByDepartment(Activity compose, ActivityController<?> screen, int button, String... names) throws Exception {
        // The button is the caller's choice, such as btn_add for the "to" receivers.
        compose.findViewById(button).performClick();
        Intent to = shadowOf(compose).getNextStartedActivity();
        screen.pause().stop();
        Activity receivers = start(to);
        // The contacts root entry is found by its string and clicked through its nearest clickable
        // ancestor.
        shownText(receivers.getWindow().getDecorView(), receivers.getString(R.string.pcenter_message_root_contacts)).performClick();
        Intent teamOpen = shadowOf(receivers).getNextStartedActivity();
        Activity team = start(teamOpen);
        tap(team, "Teaching");
        Intent deptOpen = shadowOf(team).getNextStartedActivity();
        Activity people = start(deptOpen);
        for (String name : names) {
            tap(people, name);
        }
        TestSession.resetTapClock();
        people.findViewById(R.id.btnRight).performClick();
        // Results go back innermost first, people to department, department to receivers and
        // receivers to compose, so each opener has its result before its own screen's result is
        // read.
        back(team, deptOpen, people);
        back(receivers, teamOpen, team);
        back(compose, to, receivers);
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the screen's search bar, types, ticks the person found and confirms; the result goes back. */
    public static void searchAndPick(Activity opener, String keyword, String name) throws Exception {
        // The opener's SearchBar opens the search screen; the keyword is typed into the first
        // EditText found there.
        NoticeJobsTest.find(opener.getWindow().getDecorView(), SearchBar.class).performClick();
        Intent open = shadowOf(opener).getNextStartedActivity();
        Activity search = start(open);
        NoticeJobsTest.find(search.getWindow().getDecorView(), EditText.class).setText(keyword);
        tap(search, name);
        // The confirm control is found by the platform's OK string.
        shownText(search.getWindow().getDecorView(), search.getString(android.R.string.ok)).performClick();
        back(opener, open, search);
    }

    public static Activity start(Intent intent) throws Exception {
        // Builds whatever activity class the intent names, so one helper serves every screen in a
        // chain. asSubclass throws if the class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The screen's result, handed to the screen that opened it. */
    public static void back(Activity opener, Intent opened, Activity screen) {
        // Only a finishing screen has a final result, so the assert stops a result from being
        // handed back too early.
        assertTrue(screen.isFinishing());
        shadowOf(opener).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Waits for the shown list row with that text and taps it (beside its tick box). */
    public static void tap(Activity activity, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        // This polls for about 15 seconds. Matches that are not shown are dropped each pass, so
        // hidden views with the same text are ignored. If nothing shows, get(0) throws.
        for (int i = 0; i < 1500 && found.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            found.removeIf(view -> !view.isShown());
        }
        View row = found.get(0);
        // Climbs from the matched text view to the AdapterView's direct child, which is the row
        // that gets clicked.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The position comes from the row view and the item id from the adapter, as a real tap
        // would pass them.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view with that id, or with id 0 the shown title bar. */
    static View shownView(View view, int id) {
        // An id of 0 means the first shown TitleBarView rather than a view id; the search is
        // depth-first and returns null if nothing matches.
        if (view.isShown() && (id == 0 ? view instanceof com.elnoren.mobile.chat.widget.TitleBarView : view.getId() == id)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View shownText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The first view with the text is taken; get(0) throws if there is none.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs to the nearest ancestor with a click listener, or to the topmost View if none has
        // one.
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        return row;
    }
}
