// Stands in for the chat SDK (Hyphenate/Easemob): voice call settings.
package com.hyphenate.chat;

public class EMCallOptions {
    boolean sendPushIfOffline;

    public void setIsSendPushIfOffline(boolean sendPushIfOffline) {
        this.sendPushIfOffline = sendPushIfOffline;
    }
}
