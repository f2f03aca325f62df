// Stand-in for the CX IM SDK (com.ndk.cxim) the live chat rooms run on, which can't be had: only
// the members the app calls.
package com.ndk.cxim;

import com.ndk.cxim.messageBody.CXIMMessageBody;

import java.util.HashMap;
import java.util.Map;

/**
 * A chat-room message: its sender, bodies and string attributes; the IM gives it an id when it
 * is sent.
 */
public class CXIMMessage {

    private String messageId;
    private final String sendUid;
    private final CXIMMessageBody[] messageBodys;
    private final Map<String, String> attributes = new HashMap<>();

    public CXIMMessage(String sendUid, CXIMMessageBody... messageBodys) {
        this.sendUid = sendUid;
        this.messageBodys = messageBodys;
    }

    void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSendUid() {
        return sendUid;
    }

    public CXIMMessageBody[] getMessageBodys() {
        return messageBodys;
    }

    public void setStringAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /** The attribute's value; a message without it throws. */
    public String getStringAttribute(String key) throws CXIMException {
        if (!attributes.containsKey(key)) {
            throw new CXIMException("no attribute " + key);
        }
        return attributes.get(key);
    }
}
