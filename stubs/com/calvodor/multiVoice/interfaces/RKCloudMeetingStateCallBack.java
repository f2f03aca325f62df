// Stands in for the call/meeting SDK (RKCloud meetings): told of the meeting's call state, the results of
// control requests, members' states, the room's state and each member-list sync.
package com.calvodor.multiVoice.interfaces;

public interface RKCloudMeetingStateCallBack {
    void onCallStateCallback(int state, int reason);

    void onConfControlResultCallBack(int controlType, int value);

    void onConfMemberStateChangeCallBack(String memberId, int memberState);

    void onConfStateChangeCallBack(int confState);

    void onConfStateSYNCallBack();
}
