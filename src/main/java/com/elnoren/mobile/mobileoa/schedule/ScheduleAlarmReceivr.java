/*
 * Turns a reminder alarm into a notification. The to-do id comes from the intent's
 * "scheduleRemindId" extra and is looked up fresh in ScheduleDao, so nothing is shown if the row
 * is gone or its donestate is 1. On API 26 and up the channel is created before each notify, then
 * the notification is posted.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elnoren.mobile.R;

/**
 * Receives the reminder alarm that ScheduleDao2.setAlarm sets ("scheduleRemindId") and shows the
 * to-do as a notification, unless it was deleted or done meanwhile.
 */
public class ScheduleAlarmReceivr extends BroadcastReceiver {

    /**
     * Serves both as the notification channel id and as the notify tag, so each reminder is keyed
     * by this tag plus the to-do id.
     */
    private static final String CHANNEL_ID = "schedule_remind";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The value is -1 when the extra is missing. getById then decides, and a null result ends
        // the method.
        int id = intent.getIntExtra("scheduleRemindId", -1);
        ScheduleInfo schedule = ScheduleDao.getInstance(context).getById(id);
        if (schedule == null || schedule.getDonestate() == 1) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on. Creating a channel whose id already
        // exists does not add a second one, so this can run on every alarm.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.schedule_remind_channel),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(schedule.getTitle())
                .setContentText(schedule.getContent())
                .setAutoCancel(true);
        // Tag plus id means a second alarm for the same to-do replaces its earlier notification
        // instead of adding another.
        manager.notify(CHANNEL_ID, id, builder.build());
    }
}
