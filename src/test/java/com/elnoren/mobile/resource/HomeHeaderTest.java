package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.branch.UserCenterFragment;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.google.zxing.client.android.CaptureActivity;
import com.elnoren.mobile.resource.home.HomeActivity;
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
 * The home tab's header: the avatar opens the user centre, "+" the scanner or the invite code, and
 * the unit home's title the unit switcher, which asks the server for the user's units. (A listed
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
    public void titleOpensTheSwitcherWhichAsksTheServerForTheUnits() throws Exception {
        server.put("/inviteUnitList", "{\"result\":0,\"errorMsg\":\"no units yet\"}");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView title = ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getView().findViewById(R.id.tv_title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        title.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        waitUntil(() -> "no units yet".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests().toString(), server.requests().toString().contains("/inviteUnitList?uid=1001"));
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.pbWait).getVisibility());
    }

    @Test
    public void avatarAndPlusOpenTheUserCentreScannerAndInviteCode() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View header = main.getSupportFragmentManager().getFragments().get(0).getView();
        tap(header.findViewById(R.id.iv_avatar));
        assertEquals(UserCenterFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("fragment"));
        for (String item : new String[]{"扫一扫", "邀请码"}) {
            tap(header.findViewById(R.id.btn_right));
            ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            menu.performItemClick(null, java.util.Arrays.asList(main.getResources().getStringArray(R.array.home_popupwindow_unit)).indexOf(item), 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(item, item.equals("扫一扫") ? CaptureActivity.class.getName() : InvitationCodeActivity.class.getName(),
                    next.getComponent().getClassName());
        }
    }

    private static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 1500 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }
}
