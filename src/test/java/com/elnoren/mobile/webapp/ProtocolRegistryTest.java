package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elnoren.mobile.webapp.jsprotocal.BaseProtocol;
import com.elnoren.mobile.webapp.jsprotocal.OpenChatProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRegistryTest {

    @Test
    public void pageCommandFindsItsProtocolOncePerPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProtocolRegistry registry = new ProtocolRegistry(activity, null);
        BaseProtocol protocol = registry.getProtocol("CLIENT_OPEN_CHAT");
        assertTrue(protocol instanceof OpenChatProtocol);
        assertSame(protocol, registry.getProtocol("CLIENT_OPEN_CHAT"));
        assertNull(registry.getProtocol("CLIENT_NO_SUCH_COMMAND"));
        assertNotNull(registry.getProtocols());
    }
}
