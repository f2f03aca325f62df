package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's other screens (e.g. the to-do count on the home screen) that to-dos changed.
 */
public class ScheduleNotifier {

    public static final String ACTION_SCHEDULE_CHANGED = "com.elnoren.mobile.SCHEDULE_CHANGED";

    public static void notifyChanged(Context context) {
        // setPackage limits delivery to receivers inside this app.
        context.sendBroadcast(new Intent(ACTION_SCHEDULE_CHANGED).setPackage(context.getPackageName()));
    }
}
