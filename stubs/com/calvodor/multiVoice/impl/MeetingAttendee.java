// Stands in for the call/meeting SDK (RKCloud meetings): one attendee as the manager fills it in.
package com.calvodor.multiVoice.impl;

import com.calvodor.multiVoice.RKCloudMeetingUserBean;

public class MeetingAttendee extends RKCloudMeetingUserBean {
    public void setAttendeeAccount(String account) {
        attendeeAccount = account;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
