package com.elnoren.mobile.coverFlow;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RssCoverFlowFragmentTest {
    private LocalServer server;
    private ActivityController<HostActivity> controller;

    /** The host the fragment reports a tapped cover to. */
    public static class HostActivity extends FragmentActivity implements AutoCoverFlowFragment.OnCoverClickListener {
        Object selected;

        @Override
        public void onCoverSelected(Object info) {
            selected = info;
        }

        @Override
        public void onCoverClick() {
        }
    }

    @After
    public void tearDown() {
        // Destroying the host cancels the fragment's rotation timer.
        controller.destroy();
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void loadsChannelsAndReportsTappedCover() throws Exception {
        server = new LocalServer(null);
        server.put("/coverChannels", "{\"channelList\":[{\"uuid\":\"c1\",\"channel\":\"One\"},"
                + "{\"uuid\":\"c2\",\"channel\":\"Two\"},{\"uuid\":\"c3\",\"channel\":\"Three\"}]}");
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());

        controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(1);
        activity.setContentView(container);
        RssCoverFlowFragment fragment = RssCoverFlowFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();

        for (int i = 0; i < 300 && fragment.coverFlow.getAdapter().getCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 4 wraps around to the second of three channels.
        fragment.coverFlow.performItemClick(null, 4, 4);
        assertEquals("c2", ((RssChannelInfo) activity.selected).getUuid());
        assertEquals("Two", ((RssChannelInfo) activity.selected).getChannel());
    }
}
