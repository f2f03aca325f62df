/*
 * Checks the home tab's header against a stub server and a signed-in session. A saved preference
 * makes the main screen add the unit home over the home tab at start. Two server answers fill the
 * flower counts after a delay, and the avatar and the plus menu start their screens. setUp resets
 * the tap clock, starts the server, points the host property at it and signs in, all before the
 * account service is bound. tap idles the main looper for one second of looper time before each
 * click.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.branch.UserCenterFragment;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.google.zxing.client.android.CaptureActivity;
import com.elnoren.stub.LocalServer;
import com.elnoren.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The home tab's header: the user's flower counts, the avatar opens the user centre, "+" the
 * scanner or the invite code; a user with a unit home gets it over the home tab at start, and its
 * title opens the unit switcher, which asks the server for the user's units. (A listed
 * unit's row can't be shown: its title colours are blanked literals, Color.parseColor("").)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeHeaderTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestSession.resetTapClock();
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        TestSession.signIn("1001", "2002", "alice");
        MainTabActivityTest.bindAccountService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void unitHomeIsAddedAtStartAndItsTitleOpensTheSwitcher() throws Exception {
        // An error answer for the unit list, so what the switcher shows here is the error message
        // as a toast.
        server.put("/inviteUnitList", "{\"result\":0,\"errorMsg\":\"no units yet\"}");
        // The login saved that this user has a unit home page.
        PreferenceUtil.put(RuntimeEnvironment.getApplication(), "invite_code_d_2002", "hasUnithp", 1);
        // A static field keeps its value between tests in the same process, so it is reset before
        // the activity is built.
        HomeFragment.invitePopupShown = false;
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        // The home tab page plus the unit home added over it; index 1 is the unit home whose title
        // is tapped.
        assertEquals(2, pages.size());
        tap(pages.get(1).getView().findViewById(R.id.tv_title));
        // Robolectric keeps the latest popup window shown in the application, which after the tap
        // must be the switcher.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        waitUntil(() -> "no units yet".equals(ShadowToast.getTextOfLatestToast()));
        // The request must carry uid 1001, the first value given to signIn in setUp.
        assertTrue(server.requests().toString(), server.requests().toString().contains("/inviteUnitList?uid=1001"));
        // Back leaves the unit home for the home tab.
        main.onBackPressed();
        // After back, only the home tab fragment is left.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void headerShowsTheUsersFlowerCounts() throws Exception {
        // The first label's 12 must come from pv and the second label's 4 from subCount of the
        // first list entry.
        server.put("/getFlowerConfig", "{\"result\":1,\"remainNum\":3}");
        server.put("/getUserFlowers", "{\"result\":1,\"data\":{\"list\":[{\"count\":{\"pv\":12,\"subCount\":4}}]}}");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup flowers = main.findViewById(R.id.flower_view);
        // Up to 300 rounds, each sleeping 50 ms of real time for the network and advancing the
        // looper clock by 100 ms. That passes the 2 s display delay after about 20 rounds once the
        // answers are in.
        for (int i = 0; i < 300 && flowers.getChildCount() < 2; i++) {
            // The counts show 2 s after they arrive.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("访问 12", ((TextView) flowers.getChildAt(0)).getText().toString());
        assertEquals("收藏 4", ((TextView) flowers.getChildAt(1)).getText().toString());
    }

    @Test
    public void avatarAndPlusOpenTheUserCentreScannerAndInviteCode() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View header = main.getSupportFragmentManager().getFragments().get(0).getView();
        tap(header.findViewById(R.id.iv_avatar));
        // The avatar starts a host activity that names UserCenterFragment in its "fragment" string
        // extra.
        assertEquals(UserCenterFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("fragment"));
        // The plus menu is reopened on each pass and the latest popup's content taken afresh, so
        // each item is clicked in a fresh menu.
        for (String item : new String[]{"扫一扫", "邀请码"}) {
            tap(header.findViewById(R.id.btn_right));
            ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The position is the item's index in the home_popupwindow_unit array, so the test
            // follows that array's order; a title not in the array gives indexOf -1.
            menu.performItemClick(null, java.util.Arrays.asList(main.getResources().getStringArray(R.array.home_popupwindow_unit)).indexOf(item), 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            // The item is the failure message: 扫一扫 must start the scanner, the other item the
            // invitation code screen.
            assertEquals(item, item.equals("扫一扫") ? CaptureActivity.class.getName() : InvitationCodeActivity.class.getName(),
                    next.getComponent().getClassName());
        }
    }

    private static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    /**
     * Checks the condition before each sleep, so it returns at once if already true; ok keeps the
     * last result for the final assertion. 1500 rounds of 50 ms allow about 75 s.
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
