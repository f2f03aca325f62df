// Stands in for the call/meeting SDK (RKCloud meetings): audio (1) or video (2) meeting.
package com.calvodor.multiVoice;

public enum RKCloudMeetingType {
    MEETING_TYPE_AUDIO(1), MEETING_TYPE_VIDEO(2);

    private final int meetingType;

    RKCloudMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }

    public int getMeetingType() {
        return meetingType;
    }
}
