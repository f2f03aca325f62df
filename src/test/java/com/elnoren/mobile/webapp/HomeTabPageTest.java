/*
 * Builds the main tab screen with a signed-in stub server, finds its web view through
 * WebPageProtocolsTest and calls bridge protocols on it. Answers to the page are read back as the
 * last javascript: URL its shadow loaded, each calling jsBridge.trigger with the protocol name.
 * setUp builds main and page before each test, and the page must be looked up only after the
 * activity is set up.
 */
package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.stub.LocalServer;
import com.elnoren.widget.ReaderEx4Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The home tab's web page (MainTabActivity, tab 0): what its pickers answer and the app's skin
 * reach it, and a book downloaded from a page opened over it opens once.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabPageTest {

    private LocalServer server;
    private MainTabActivity main;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        server = TestSession.serveSignedIn();
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        page = WebPageProtocolsTest.findWebView(main.getWindow().getDecorView());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void pickedContactsAndAScanCancelReachThePage() {
        // The contacts protocol starts a picker activity; its intent is taken below and answered
        // with one picked person.
        WebPageProtocolsTest.call(page, "CLIENT_OPEN_CONTACTS", "{}");
        ContactPersonInfo person = new ContactPersonInfo();
        person.setName("Li Lei");
        ArrayList<ContactPersonInfo> picked = new ArrayList<>();
        picked.add(person);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("selectedItems", picked));
        // The reply reaches the page as the last loaded javascript: URL, under the same protocol
        // name it was called with.
        String js = shadowOf(page).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:jsBridge.trigger('CLIENT_OPEN_CONTACTS', ") && js.contains("Li Lei"));
        WebPageProtocolsTest.call(page, "CLIENT_BARCODE_SCANNER", "");
        // A cancelled scan still answers the page, with a cancelFlag of "1" and no result.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("{\"cancelFlag\" : \"1\"}"));
    }

    @Test
    public void theNightSkinReachesThePage() {
        NightModeHelper.setMode(NightModeHelper.MODE_NIGHT);
        // Read before day mode is set again, so the assertion sees the night answer and the mode
        // is back to day for other tests.
        String js = shadowOf(page).getLastLoadedUrl();
        NightModeHelper.setMode(NightModeHelper.MODE_DAY);
        assertEquals("javascript:jsBridge.trigger('CLIENT_NIGHT_MODE', {\"m_o_d_e\":\"nightmode\"})", js);
    }

    @Test
    public void aBookDownloadedOverTheHomePageOpensOneReader() throws Exception {
        server.put("/book.txt", "Chapter 1");
        // Opens a web viewer over the home page; the viewer is then built from the intent main
        // started.
        WebPageProtocolsTest.call(page, "CLIENT_OPEN_ABOUTUSER_READTIME", "{\"puid\":2002}");
        Activity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The book protocol points at the stub server's /book.txt, served as plain text.
        WebPageProtocolsTest.call(WebPageProtocolsTest.findWebView(viewer.getWindow().getDecorView()), "CLIENT_READ_BOOK",
                "{\"ssid\":\"b1\",\"bookType\":3,\"bookProtocol\":\"" + server.url() + "/book.txt\"}");
        // Counts reader launches over a fixed 5 s, 100 rounds of 50 ms, without stopping at the
        // first one. A second launch, such as one from the home page underneath, would also be
        // counted and fail the test.
        int readers = 0;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Drains each intent started anywhere in the application this round and counts only
            // those for ReaderEx4Phone.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                readers += ReaderEx4Phone.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
            }
        }
        assertEquals(1, readers);
    }
}
