// Stands in for the call/meeting SDK (RKCloud meetings): one attendee: account, role and states
// (member 1 = in the room; audio and video 1 = muted, 2 = on, 3 = closed).
package com.calvodor.multiVoice;

public class RKCloudMeetingUserBean {
    protected String attendeeAccount;
    public int role;
    public int memberState;
    public int audioState;
    public int videoState;
    protected boolean mute;

    public String getAttendeeAccount() {
        return attendeeAccount;
    }
}
