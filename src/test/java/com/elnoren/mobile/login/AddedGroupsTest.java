/*
 * Tests the joined-groups list reached from a web page. The viewer activity's JavaScript bridge
 * receives a groups notification, and the intent it starts is built into a fragment container. The
 * list's rows are then found by walking the view tree. A local stub server answers each endpoint:
 * setUp points the API host at it and signs in a test user, and tearDown stops it and clears the
 * host. Quitting is tried twice with different canned /quitGroup answers, so the list must keep
 * the group when the server refuses and drop it when the server agrees. settle lays out the decor
 * view at a fixed 480 × 800, then collects its texts until a given text's presence matches what is
 * wanted.
 */
package com.elnoren.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.notify.NoticeTabTest;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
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
import java.util.ArrayList;
import java.util.List;

/** My joined groups, opened from a web page's "user groups" command: listed, and quit from the list. */
@RunWith(RobolectricTestRunner.class)
public class AddedGroupsTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        TestSession.signIn("1001", "2002", "lilei");
        TestSession.resetTapClock();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void ownGroupsAreListedAndQuitOnlyWhenTheServerAgrees() throws Exception {
        // Only g2 has a groupAuth entry with dismiss 0; it is the group quit later, and the final
        // request check expects groupId=g2.
        server.put("/getUserGroups", "{\"result\":1,\"data\":{\"list\":[{\"id\":\"g1\",\"name\":\"Reading club\"},"
                + "{\"id\":\"g2\",\"name\":\"Chess\",\"groupAuth\":{\"dismiss\":0}}]}}");
        // A web page (the about-user page) asks for this user's groups through the JS bridge.
        server.put("/page", "{}");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(server.url() + "/page");
        Activity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup().get();
        // One second of looper time lets the page load before its bridge is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(webView(viewer.getWindow().getDecorView()))
                .getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME))
                .postNotification("CLIENT_OPEN_ABOUTUSER_GROUPS", "{\"puid\":2002,\"realname\":\"lilei\",\"sex\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is built into a real activity by hand.
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        List<String> texts = settle(activity, "Chess", true);
        // Besides both group names, the list's title text must be shown.
        assertTrue(texts.toString(), texts.contains("Reading club") && texts.contains("Chess") && texts.contains("我加入的小组"));

        server.put("/quitGroup", "{\"result\":0,\"errorMsg\":\"busy\"}");
        quit(activity, "Chess");
        // Each pass idles and lays out through settle; the loop ends once the latest toast is the
        // server's errorMsg, or after 1500 passes.
        for (int i = 0; i < 1500 && !"busy".equals(ShadowToast.getTextOfLatestToast()); i++) {
            settle(activity, "", true);
        }
        assertEquals("busy", ShadowToast.getTextOfLatestToast());
        // After a refused quit the group is still listed.
        assertTrue(settle(activity, "Chess", true).contains("Chess"));
        server.put("/quitGroup", "{\"result\":1,\"msg\":\"已退出\"}");
        quit(activity, "Chess");
        // Waits until Chess is no longer among the screen's texts.
        texts = settle(activity, "Chess", false);
        assertFalse(texts.toString(), texts.contains("Chess"));
        // The quit request carries the signed-in id 1001 as personId and the group's id, not its
        // name.
        assertTrue(server.requests().toString(), server.requests().toString().contains("/quitGroup?personId=1001&groupId=g2"));
    }

    /**
     * Rows are found by their shape, not by id; in each row whose label equals the group, the
     * second child, the button, is clicked.
     */
    private static void quit(Activity activity, String group) {
        for (View row : rows(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (group.equals(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString())) {
                ((ViewGroup) row).getChildAt(1).performClick();
            }
        }
    }

    /**
     * Depth-first search that returns the first WebView under view, or null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A row is any ViewGroup with exactly two children, a TextView followed by a Button. Such a
     * group is collected and not searched further, and any other ViewGroup is descended into.
     */
    private static List<View> rows(View view, List<View> out) {
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 2
                && ((ViewGroup) view).getChildAt(1) instanceof android.widget.Button
                && ((ViewGroup) view).getChildAt(0) instanceof TextView) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The screen's texts once {@code text} is shown (or gone), waiting up to 15 s. */
    private static List<String> settle(Activity activity, String text, boolean shown) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        // The i == 0 term forces at least one pass, so texts is filled even when the wanted state
        // already holds on entry.
        for (int i = 0; i < 1500 && (i == 0 || texts.contains(text) != shown); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // The fixed measure and layout give the views sizes before the text walk reads them.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            texts = NoticeTabTest.texts(root, new ArrayList<String>());
        }
        return texts;
    }
}
