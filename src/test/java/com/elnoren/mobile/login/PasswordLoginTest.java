/*
 * Tests password login end to end against a stub server. The passport endpoint answers with a URL,
 * the app requests that URL, and the fields of the /login answer's msg become the signed-in user.
 * setUp points the API host at the stub, binds the account service through the main-tab test
 * helper, and clears any session left by another test; tearDown stops the server and clears the
 * host property. login fills both fields, submits with the keyboard's Done action, and polls the
 * main looper until the manager reports a session or the poll runs out.
 */
package com.elnoren.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.LoginActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Password login: the passport answer's URL is handed to the login service, which signs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        MainTabActivityTest.bindAccountService(RuntimeEnvironment.getApplication());
        // Cleared after binding, so each test begins signed out.
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).clearSession();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    private LoginActivity login(String account, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // "Done" on the password keyboard logs in.
        ((EditText) activity.findViewById(R.id.et_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Context context = RuntimeEnvironment.getApplication();
        // Up to 1500 × 10 ms = 15 s; on a refused login the loop runs its full length, since
        // nothing ever signs in.
        for (int i = 0; i < 1500 && !LoginManager.getInstance(context).isLoggedIn(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void passwordLoginSignsTheUserIn() throws Exception {
        // The passport answer's url points back at the stub's /login, so the second request also
        // reaches this server.
        server.put("/passportLogin", "{\"status\":true,\"type\":1,\"url\":\"" + server.url() + "/login?uname=lilei\"}");
        server.put("/login", "{\"result\":1,\"msg\":{\"uid\":\"1001\",\"puid\":\"p1\",\"fid\":\"f1\",\"name\":\"Li Lei\",\"phone\":\"13800000000\"}}");
        login("lilei", "secret");
        LoginManager manager = LoginManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(manager.isLoggedIn());
        // The login answer's uid becomes the current user id, and its puid is read back through
        // getPuid2.
        assertEquals("1001", manager.getCurrentUserId());
        assertEquals("p1", manager.getPuid2());
        // The first recorded request shows that the passport call comes first and is a POST.
        assertTrue(server.requests().get(0), server.requests().get(0).startsWith("POST /passportLogin"));
    }

    @Test
    public void refusedPasswordShowsTheServersMessage() throws Exception {
        server.put("/passportLogin", "{\"status\":false,\"mes\":\"密码错误\"}");
        login("lilei", "wrong");
        // One more short wait and idle lets the refusal toast be posted after the poll ends.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginManager.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
        // The toast is the passport answer's mes field, shown verbatim.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}
