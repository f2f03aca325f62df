// Stands in for the call/meeting SDK (RKCloud meetings): its helpers.
package com.calvodor.multiVoice.util;

import com.calvodor.sdkbase.RKCloud;

import java.util.UUID;

public class MeetingUtils {
    public static boolean hasCamera() {
        return RKCloud.getContext().getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    public static String createSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
