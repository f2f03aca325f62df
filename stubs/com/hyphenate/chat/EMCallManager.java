// Stands in for the chat SDK (Hyphenate/Easemob): voice calls. No audio flows; the stand-in plays
// the other side of a call placed with makeVoiceCall as the run or test sets the system property
// "elnoren.call.peer": "answer" (the default) answers, "refuse" refuses, "busy" is busy,
// "offline" is not online (the push provider is told when offline pushes are on), "noanswer"
// lets it ring. With "elnoren.call.talk" (ms) an answering side hangs up after that long.
// The call states reach the listeners on the main thread, a moment after the step causing them.
// There are no incoming calls, so there is never a call to answer or reject.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;

import java.util.ArrayList;
import java.util.List;

public class EMCallManager {
    /** Told when the callee is offline, so the app can send a push instead. */
    public interface EMCallPushProvider {
        void onRemoteOffline(String to);
    }

    private final EMCallOptions callOptions = new EMCallOptions();
    private final List<EMCallStateChangeListener> listeners = new ArrayList<>();
    private EMCallPushProvider pushProvider;
    /** The other side of the call going on, or null. */
    private String peer;
    private Handler handler;

    EMCallManager() {
    }

    public void makeVoiceCall(String username) throws EMServiceNotReadyException {
        if (username == null || username.isEmpty() || peer != null) {
            throw new EMServiceNotReadyException(peer != null ? "a call is going on" : "no callee");
        }
        peer = username;
        handler = new Handler(Looper.getMainLooper());
        notify(CallState.CONNECTING, CallError.ERROR_NONE, 100);
        notify(CallState.CONNECTED, CallError.ERROR_NONE, 300);
        String side = System.getProperty("elnoren.call.peer", "answer");
        if ("answer".equals(side)) {
            notify(CallState.ACCEPTED, CallError.ERROR_NONE, 1500);
            long talk = Long.getLong("elnoren.call.talk", 0L);
            if (talk > 0) {
                notify(CallState.DISCONNECTED, CallError.ERROR_NONE, 1500 + talk);
            }
        } else if ("refuse".equals(side)) {
            notify(CallState.DISCONNECTED, CallError.REJECTED, 1500);
        } else if ("busy".equals(side)) {
            notify(CallState.DISCONNECTED, CallError.ERROR_BUSY, 1500);
        } else if ("offline".equals(side)) {
            if (callOptions.sendPushIfOffline && pushProvider != null) {
                final String to = username;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pushProvider.onRemoteOffline(to);
                    }
                }, 1000);
            } else {
                notify(CallState.DISCONNECTED, CallError.ERROR_UNAVAILABLE, 1000);
            }
        }
    }

    /** Tells the listeners of a state after delay ms; a disconnect ends the call. */
    private void notify(final CallState state, final CallError error, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == CallState.DISCONNECTED) {
                    peer = null;
                    handler.removeCallbacksAndMessages(null);
                }
                for (EMCallStateChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onCallStateChanged(state, error);
                }
            }
        }, delay);
    }

    public void answerCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no incoming call");
    }

    public void rejectCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no incoming call");
    }

    /** Ends the call going on: what the other side would still do is dropped. */
    public void endCall() throws EMNoActiveCallException {
        if (peer == null) {
            throw new EMNoActiveCallException("no active call");
        }
        handler.removeCallbacksAndMessages(null);
        notify(CallState.DISCONNECTED, CallError.ERROR_NONE, 100);
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public EMCallOptions getCallOptions() {
        return callOptions;
    }

    public void setPushProvider(EMCallPushProvider pushProvider) {
        this.pushProvider = pushProvider;
    }
}
