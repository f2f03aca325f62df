package com.elnoren.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.webkit.CookieManager;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.reader.CReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application hands the reader module its callback at start, so the reader keys marks and
 * sync requests by the signed-in user's puid.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderCallbackImplTest {

    @Test
    public void readerGetsTheSignedInUsersPuid() {
        Context context = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setLoginState(1);
        CookieManager.getInstance().setCookie(ApiUrls.getBaseUrl(), "uid=1001");
        LoginManager.getInstance(context).saveUser(user);

        assertEquals("2002", CReader.get().getUserPuid());
    }
}
