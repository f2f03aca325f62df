package com.elnoren.mobile.meeting;

/**
 * Told when the meeting shown on the meeting screen ends (the SDK's call state and its reason).
 */
public interface MeetingListener {
    /**
     * MeetingActivity hangs up and closes itself when this is called.
     */
    void onCallEnded(int state, int reason);
}
