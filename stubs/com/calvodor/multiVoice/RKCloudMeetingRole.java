// Stands in for the call/meeting SDK (RKCloud meetings): a member's role in a meeting.
package com.calvodor.multiVoice;

public enum RKCloudMeetingRole {
    RKMEETING_ROLE_GUEST, RKMEETING_ROLE_HOST
}
