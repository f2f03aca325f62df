/*
 * Turns a reminder alarm into a notification. It makes sure the channel exists on Android 8 and
 * later, then posts the text carried in the intent under the "remind" tag and the reminder's row
 * id.
 */
package com.elnoren.reminder.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elnoren.mobile.R;

/**
 * Receives a reminder alarm set by ReminderHelper and shows the reminder text as a notification.
 */
public class ReminderReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "remind";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating one that already exists again
        // does no harm.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.remind_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.remind_channel))
                .setContentText(intent.getStringExtra("remindContent"))
                .setAutoCancel(true);
        // The tag plus the row id gives each reminder its own notification; a missing id falls
        // back to 0, and the same id replaces the earlier one.
        manager.notify(CHANNEL_ID, intent.getIntExtra("remindId", 0), builder.build());
    }
}
