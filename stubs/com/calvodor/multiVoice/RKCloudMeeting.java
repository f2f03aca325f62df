// Stands in for the call/meeting SDK (RKCloud meetings): its entry point. init signs the SDK in and sets
// the meeting manager the app dials through.
package com.calvodor.multiVoice;

import android.content.Context;

import com.calvodor.multiVoice.impl.MeetingCallManagerImpl;
import com.calvodor.sdkbase.RKCloud;

public class RKCloudMeeting {
    public static RKCloudMeetingManager rkCloudMeetingManager;

    public static void init(Context context, String userName, String pwd) {
        RKCloud.init(context, userName, pwd);
        if (rkCloudMeetingManager == null) {
            MeetingCallManagerImpl manager = MeetingCallManagerImpl.getInstance();
            manager.init();
            rkCloudMeetingManager = manager;
        }
    }
}
