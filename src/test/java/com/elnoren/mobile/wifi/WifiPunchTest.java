package com.elnoren.mobile.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/** Clocking in on the office Wi-Fi from the punch screen ResourceOpener opens. */
@RunWith(RobolectricTestRunner.class)
public class WifiPunchTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        UserInfo user = new UserInfo();
        user.setId("u1");
        user.setPuid("p1");
        user.setName("lilei");
        user.setRealName("Li Lei");
        user.setLoginState(1);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        server.put("/apis/punch/wifiList", "{\"result\":1,\"data\":{\"list\":[{\"id\":3,\"wifiName\":\"office-5G\",\"wifiMac\":\"aa-bb\"}]}}");
        server.put("/apis/punch/records", "{\"result\":1,\"data\":{\"list\":[]}}");
        server.put("/apis/punch/clockIn", "{\"result\":1,\"data\":\"ok\"}");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    private static void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private List<String> punches() {
        List<String> out = new ArrayList<>();
        for (String request : server.requests()) {
            if (request.startsWith("POST /apis/punch/clockIn")) {
                out.add(request);
            }
        }
        return out;
    }

    private WiFiPunchMainActivity punch() throws InterruptedException {
        WiFiPunchMainActivity activity = Robolectric.buildActivity(WiFiPunchMainActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 1500 && !texts.contains("aa-bb"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            texts = NoticeTabTest.texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        }
        assertTrue(texts.toString(), texts.contains("office-5G"));
        activity.findViewById(R.id.btnPunch).performClick();
        for (int i = 0; i < 1500 && punches().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void punchOnOfficeWifiIsSignedAndItsCardGoesToChat() throws Exception {
        connectTo("office-5G");
        WiFiPunchMainActivity activity = punch();
        assertEquals(1, punches().size());
        String body = punches().get(0);
        assertTrue(body, body.contains("wifiId=3") && body.contains("wifiName=office-5G") && body.contains("uid=p1"));
        assertTrue(body, body.matches("(?s).*enc=[0-9a-f]{32}.*"));
        // The card of the punch is handed to the forward screen, to be sent to a chat.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // A second punch within 30 s is refused before it reaches the server.
        activity.findViewById(R.id.btnPunch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wifi_punch_too_often), ShadowToast.getTextOfLatestToast());
        assertEquals(1, punches().size());
    }

    @Test
    public void punchOffTheOfficeWifiIsRefused() throws Exception {
        connectTo("cafe");
        WiFiPunchMainActivity activity = punch();
        assertTrue(punches().isEmpty());
        assertEquals(activity.getString(R.string.wifi_punch_not_office), ShadowToast.getTextOfLatestToast());
    }
}
