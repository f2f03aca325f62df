// Stands in for the call SDK (RKCloud one-to-one calls): the state of the current call, its info
// and the media engine it runs on.
package com.calvodor.av.state;

import com.calvodor.av.model.CallInfo;
import com.rongke.jni.RongKeJNI;

public class CallStates {
    public static final int IDLE = 0;
    public static final int CALLING_PREPARE = 1;

    private final int state = IDLE;
    private final CallInfo callInfo = new CallInfo();

    public int getState() {
        return state;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public RongKeJNI getEngine() {
        return RongKeJNI.getInstance();
    }
}
