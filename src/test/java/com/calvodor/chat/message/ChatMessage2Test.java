/*
 * Checks that ChatMessage2.parse takes the peer of a one-to-one message from whichever side is not
 * the initialised account. It also checks that the send time is read and that pushes it cannot use
 * come back as null.
 */
package com.calvodor.chat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvodor.sdkbase.RKCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IM push parser's rules: the peer of a one-to-one message, the send time, and the pushes it
 * drops.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessage2Test {

    @Test
    public void oneToOnePeerIsTheOtherPartyAndBadPushesAreDropped() {
        // The assertions rely on "me" being the local account that the parser compares src and
        // dest against.
        RKCloud.init(RuntimeEnvironment.getApplication(), "me", "pw");
        OfflineMessage sent = (OfflineMessage) ChatMessage2.parse(
                "{\"type\":\"MMS\",\"src\":\"me\",\"srcname\":\"me\",\"dest\":\"u2\",\"mime\":\"text\",\"text\":\"hi\",\"sl\":\"1500000000000\"}");
        assertEquals("u2", sent.targetId);
        assertEquals("hi", sent.text);
        assertEquals(1500000000000L, sent.sendTime);
        ChatMessage2 received = ChatMessage2.parse(
                "{\"type\":\"MMS\",\"src\":\"u2\",\"srcname\":\"u2\",\"dest\":\"me\",\"mime\":\"TEXT\",\"sl\":\"x\"}");
        assertEquals("u2", received.targetId);
        // A send time that is not a number comes out as 0, and the upper-case mime parses like the
        // lower-case one.
        assertEquals(0L, received.sendTime);

        // A group push with no group fields and an unknown type both parse to null.
        assertNull(ChatMessage2.parse("{\"type\":\"GMG\",\"mime\":\"TEXT\",\"text\":\"no group\"}"));
        assertNull(ChatMessage2.parse("{\"type\":\"XYZ\"}"));
    }
}
