// Stands in for the chat SDK (Hyphenate/Easemob): voice calls. There is no call service here,
// so a call cannot be placed and there is never a call to answer, reject or end.
package com.hyphenate.chat;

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

    EMCallManager() {
    }

    public void makeVoiceCall(String username) throws EMServiceNotReadyException {
        throw new EMServiceNotReadyException("no call service");
    }

    public void answerCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no active call");
    }

    public void rejectCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no active call");
    }

    public void endCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no active call");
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
