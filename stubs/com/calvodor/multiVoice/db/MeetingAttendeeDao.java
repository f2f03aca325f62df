// Stands in for the call/meeting SDK (RKCloud meetings): its attendee store, kept in memory in the
// order members are set or join.
package com.calvodor.multiVoice.db;

import android.content.ContentValues;
import android.content.Context;

import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.multiVoice.impl.MeetingAttendee;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeetingAttendeeDao {
    private final Map<String, MeetingAttendee> attendees = new LinkedHashMap<>();

    public MeetingAttendeeDao(Context context) {
    }

    public synchronized void clear() {
        attendees.clear();
    }

    public synchronized Map<String, RKCloudMeetingUserBean> getAttendees() {
        return new LinkedHashMap<String, RKCloudMeetingUserBean>(attendees);
    }

    public synchronized void setAttendees(List<MeetingAttendee> list) {
        attendees.clear();
        for (MeetingAttendee attendee : list) {
            attendees.put(attendee.getAttendeeAccount(), attendee);
        }
    }

    public synchronized void addAttendee(MeetingAttendee attendee) {
        attendees.put(attendee.getAttendeeAccount(), attendee);
    }

    public synchronized void removeAttendee(String account) {
        attendees.remove(account);
    }

    /** Applies "audio_state" / "video_state" to the attendee, if there is one. */
    public synchronized void updateAttendee(String account, ContentValues values) {
        MeetingAttendee attendee = attendees.get(account);
        if (attendee == null) {
            return;
        }
        if (values.containsKey("audio_state")) {
            attendee.audioState = values.getAsInteger("audio_state");
        }
        if (values.containsKey("video_state")) {
            attendee.videoState = values.getAsInteger("video_state");
        }
    }
}
