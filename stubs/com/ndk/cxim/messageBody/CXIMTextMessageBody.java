// Stand-in for the CX IM SDK (com.ndk.cxim) the live chat rooms run on, which can't be had: only
// the members the app calls.
package com.ndk.cxim.messageBody;

/**
 * The text of a message.
 */
public class CXIMTextMessageBody extends CXIMMessageBody {

    private final String textContent;

    public CXIMTextMessageBody(String textContent) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }
}
