package com.elnoren.mobile;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Set-up shared by the job tests: a signed-in user in the app's own user store, and the tap clock.
 */
public final class TestSession {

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
     * The last tap's time stays in CommonUtils from earlier tests, whose clocks ran further, so
     * the first tap of a test would count as a double tap.
     */
    public static void resetTapClock() throws Exception {
        Field lastTap = CommonUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, Long.MIN_VALUE / 2);
    }
}
