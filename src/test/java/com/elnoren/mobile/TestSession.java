package com.elnoren.mobile;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.LocalServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Set-up shared by the job tests: a signed-in user in the app's own user store, the tap clock, and
 * the server stand-in the host setting points at.
 */
public final class TestSession {

    /**
     * Static helpers only.
     */
    private TestSession() {
    }

    /** Signs the user in as a login leaves it: stored through LoginManager, state 1. */
    public static void signIn(String id, String puid, String name) {
        signIn(id, puid, name, null);
    }

    /** The same, with the user's unit (screens that look the unit up need one). */
    public static void signIn(String id, String puid, String name, String unitId) {
        UserInfo user = new UserInfo();
        user.setId(id);
        user.setPuid(puid);
        user.setName(name);
        user.setUnitId(unitId);
        user.setLoginState(1);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    /**
     * Starts the server stand-in and points the host setting at it, binds the account service and
     * signs in user 1001 (puid 2002, "alice", unit u1) with the tap clock reset.
     */
    public static LocalServer serveSignedIn() throws Exception {
        // The caller owns the returned server and must stop it and clear the host property.
        LocalServer server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        MainTabActivityTest.bindAccountService(RuntimeEnvironment.getApplication());
        signIn("1001", "2002", "alice", "u1");
        resetTapClock();
        return server;
    }

    /**
     * The last tap's time stays in CommonUtils from earlier tests, whose clocks ran further, so
     * the first tap of a test would count as a double tap.
     */
    public static void resetTapClock() throws Exception {
        Field lastTap = CommonUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // Far in the past, but halved so that now minus it cannot overflow. For example, 1000 −
        // (Long.MIN_VALUE / 2) ≈ 4.6e18 stays positive, whereas subtracting Long.MIN_VALUE itself
        // would wrap negative.
        lastTap.setLong(null, Long.MIN_VALUE / 2);
    }
}
