// Stands in for the call/meeting SDK (RKCloud meetings): which medium of a member is muted.
package com.calvodor.multiVoice;

public enum RKCloudMeetingMuteType {
    MEETING_MUTE_TYPE_AUDIO, MEETING_MUTE_TYPE_VIDEO
}
