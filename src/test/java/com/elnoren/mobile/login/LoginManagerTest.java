/*
 * Checks that a saved user survives a simulated process restart, and that clearSession removes it
 * both in memory and in storage. restart uses reflection to reach the private static instance
 * fields of the login manager and both stores. It closes any instance that is a SQLiteOpenHelper
 * and nulls the field, so the next getInstance builds fresh objects that have to read back what
 * was stored.
 */
package com.elnoren.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.CookieManager;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.unit.dao.UnitInfoStore;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.user.dao.UserInfoStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * A signed-in user is read back from the store after a restart; after logout nobody is.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test starts from fresh singletons, so state left by an earlier test in the same
        // process is not reused.
        restart();
    }

    @Test
    public void loggedInSurvivesRestartUntilLogout() throws Exception {
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setName("alice");
        user.setUnitId("3");
        user.setLoginState(1);
        // The login response leaves the uid cookie in the shared cookie store.
        CookieManager.getInstance().setCookie(ApiUrls.getBaseUrl(), "uid=1001");
        LoginManager.getInstance(context).saveUser(user);

        // After this, isLoggedIn and the ids can only come from what saveUser persisted.
        restart();
        LoginManager manager = LoginManager.getInstance(context);
        assertTrue(manager.isLoggedIn());
        assertEquals("1001", manager.getUid());
        assertEquals("2002", manager.getPuid());

        manager.clearSession();
        assertFalse(manager.isLoggedIn());
        // A second restart shows the logout reached storage, not only the in-memory instance.
        restart();
        assertFalse(LoginManager.getInstance(context).isLoggedIn());
    }

    /** Closes and drops the process-wide instances, as a new process starts without them. */
    private static void restart() throws Exception {
        for (Class<?> type : new Class<?>[]{LoginManager.class, UserInfoStore.class,
                UnitInfoStore.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            Object instance = field.get(null);
            // A database helper is closed before its field is cleared; other instance types are
            // only dropped.
            if (instance instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) instance).close();
            }
            field.set(null, null);
        }
    }
}
