package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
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
 * The unit home's title opens the unit switcher, which asks the server for the user's units. (A
 * listed unit's row can't be shown: its title colours are blanked literals, Color.parseColor("").)
 */
@RunWith(RobolectricTestRunner.class)
public class UnitSwitchTest {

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

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 100 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }
}
