// Stands in for the call/meeting SDK (RKCloud meetings): the state of the meeting going on.
package com.calvodor.multiVoice;

public class RKCloudMeetingInfo {
    public int callState;
    public String extension;
    public int meetingType;
}
