package com.elnoren.mobile.coverFlow;

import android.os.Looper;
import android.widget.ImageView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.home.ui.MyRss;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscriptions screen loads the RSS channels' covers and shows their pictures (decoded by
 * the native graphics, as on a device); the cover tapped names its channel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RssCoverFlowFragmentTest {
    private LocalServer server;
    private ActivityController<MyRss> controller;
    private RssCoverFlowFragment fragment;

    @After
    public void tearDown() {
        // Destroyed before the server stops, so the screen makes no further requests to a stopped
        // server.
        controller.destroy();
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void loadsChannelsAndNamesTappedCover() throws Exception {
        server = new LocalServer(null);
        // A 1x1 BMP (all its bytes are ASCII, so the stand-in serves it as text).
        server.put("/c1.bmp", "BM:\0\0\0\0\0\0006\0\0\0(\0\0\0\1\0\0\0\1\0\0\0\1\0\30\0\0\0\0\0\4\0\0\0"
                + "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\20\40\160\0");
        // Only c1 has an image URL. It points back at this server, so the server must exist before
        // this JSON is built.
        server.put("/coverChannels", "{\"channelList\":[{\"uuid\":\"c1\",\"channel\":\"One\",\"imgUrl\":\"" + server.url() + "/c1.bmp\"},"
                + "{\"uuid\":\"c2\",\"channel\":\"Two\"},{\"uuid\":\"c3\",\"channel\":\"Three\"}]}");
        // Set after the routes and before the activity is built, the first point where the host is
        // read.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());

        // Only created and started here. The rotation timer is cancelled below before resume.
        controller = Robolectric.buildActivity(MyRss.class).create().start();
        MyRss activity = controller.get();
        fragment = (RssCoverFlowFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rss_cover_flow);
        // The 5 s rotation, started with the screen, would start a fling that never settles on a
        // paused clock (a slow first start reaches its tick): it is stopped at once.
        fragment.scrollTimer.cancel();
        controller.postCreate(null).resume().visible();
        // Polls up to 1500 times at 10 ms, about 15 s, until one cover child has a drawable.
        for (int i = 0; i < 1500 && shownCovers() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first channel's cover is decoded and shown.
        assertTrue(shownCovers() > 0);
        // Position 4 wraps around to the second of three channels.
        fragment.coverFlow.performItemClick(null, 4, 4);
        // Position 4 taken modulo 3 channels is index 1, "Two". The tap sets that name as the
        // screen title.
        assertEquals("Two", activity.getTitle().toString());
    }

    /**
     * Counts cover children whose ImageView holds a drawable. Children without a decoded picture
     * count 0.
     */
    private int shownCovers() {
        int shown = 0;
        for (int i = 0; i < fragment.coverFlow.getChildCount(); i++) {
            shown += ((ImageView) fragment.coverFlow.getChildAt(i)).getDrawable() != null ? 1 : 0;
        }
        return shown;
    }
}
