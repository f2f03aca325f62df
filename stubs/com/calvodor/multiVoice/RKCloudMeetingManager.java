// Stands in for the call/meeting SDK (RKCloud meetings): what a meeting manager does.
package com.calvodor.multiVoice;

import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;

import java.util.Map;

import org.webrtc.SurfaceViewRenderer;

public abstract class RKCloudMeetingManager {
    public abstract void dial(String roomId, RKCloudMeetingRole role, RKCloudMeetingType meetingType,
            RKCloudVMRslType videoType, RKCloudMeetingStateCallBack stateCallBack);

    public abstract long getMeetingProgressTime();

    public abstract Map<String, RKCloudMeetingUserBean> getAttendeeInfos();

    public abstract RKCloudMeetingInfo getMeetingInfo();

    public abstract void hangup();

    public abstract void meetingClose(String roomId);

    public abstract void meetingMute(String roomId, boolean mute);

    public abstract void lookVideo(String roomId, String userName, boolean close);

    public abstract void kickOut(String roomId, String userName, boolean kick);

    public abstract void mute(String roomId, boolean mute, RKCloudMeetingMuteType type, String account);

    public abstract void setVideoQuality(RKVMVideoQuality videoQuality);

    public abstract int setCamera(RKMeetingCameraDevice device);

    public abstract SurfaceViewRenderer getRemoteRenderer();
}
