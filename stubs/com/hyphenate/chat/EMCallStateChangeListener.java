// Stands in for the chat SDK (Hyphenate/Easemob): voice call state events.
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState {IDLE, CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE, NETWORK_NORMAL, NETWORK_DISCONNECTED}

    enum CallError {ERROR_NONE, ERROR_TRANSPORT, ERROR_UNAVAILABLE, REJECTED, ERROR_NORESPONSE, ERROR_BUSY}

    void onCallStateChanged(CallState callState, CallError error);
}
