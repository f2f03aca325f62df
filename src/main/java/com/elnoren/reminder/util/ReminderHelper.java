/*
 * Stores reminders in one SQLite table, opened once through a static helper, and sets an
 * exact-time alarm for each future one. addReminds inserts rows and arms them, schedule re-arms an
 * account's future rows from the table, and cancel disarms every row. Each alarm's PendingIntent
 * uses the row id as its request code. Because PendingIntent matching ignores extras, cancel can
 * rebuild a matching intent without the text.
 */
package com.elnoren.reminder.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.reminder.bean.RemindBean;

import java.util.List;

/**
 * Keeps the user's reminders (one row per reminder, with the account that made it and the JSON of
 * what it is attached to) and sets an alarm for each one still to come; ReminderReceiver shows it.
 */
public class ReminderHelper {

    private static final String TABLE = "remind";

    private static DbHelper dbHelper;

    /**
     * Synchronized so that concurrent first calls create only one helper. The application context
     * keeps the static helper from holding an activity.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context.getApplicationContext());
        }
        return dbHelper.getWritableDatabase();
    }

    /** Stores the reminders for the current user and sets their alarms; returns the same beans with their ids. */
    public static List<RemindBean> addReminds(Context context, List<RemindBean> beans, String relation) {
        // Every bean in the list is stored with the same account and the same relation JSON.
        String account = LoginManager.getInstance(context).getCurrentUserId();
        for (RemindBean bean : beans) {
            // Overwrites any creation time the caller set. This value is what updateRemindRelation
            // later matches on.
            bean.setCreatTime(System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put("account", account);
            values.put("content", bean.remindContent);
            values.put("happen_time", bean.happenTime);
            values.put("remind_time", bean.getRemindTime());
            values.put("creat_time", bean.getCreatTime());
            values.put("relation", relation);
            // insert returns the new row id, or -1 if it fails, in which case the bean gets id -1.
            bean.setId((int) db(context).insert(TABLE, null, values));
            // Reminders already due are stored but get no alarm.
            setAlarm(context, bean.getId(), bean.remindContent, bean.getRemindTime());
        }
        return beans;
    }

    /** Points the reminder made at creatTime to another attachment JSON. */
    public static void updateRemindRelation(Context context, long creatTime, String relation) {
        ContentValues values = new ContentValues();
        values.put("relation", relation);
        // Updates every row with that creation time, whatever its account.
        db(context).update(TABLE, values, "creat_time = ?", new String[]{String.valueOf(creatTime)});
    }

    /** Sets the alarms of the account's reminders that are still to come. */
    public static void schedule(Context context, String account) {
        // Only that account's rows whose reminder time is later than now.
        Cursor cursor = db(context).query(TABLE, new String[]{"_id", "content", "remind_time"},
                "account = ? AND remind_time > ?",
                new String[]{account, String.valueOf(System.currentTimeMillis())}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Setting an alarm with an equal PendingIntent replaces the earlier one, so
                // repeated calls don't double alarms.
                setAlarm(context, cursor.getInt(0), cursor.getString(1), cursor.getLong(2));
            }
        } finally {
            cursor.close();
        }
    }

    /** Cancels the alarms of all stored reminders (on logout). */
    public static void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Every row of every account, past ones included; cancelling an alarm that was never set
        // does nothing.
        Cursor cursor = db(context).query(TABLE, new String[]{"_id"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // A null text still matches, since only the row id (request code) and the target
                // distinguish these intents.
                alarmManager.cancel(alarmIntent(context, cursor.getInt(0), null));
            }
        } finally {
            cursor.close();
        }
    }

    private static void setAlarm(Context context, int id, String content, long remindTime) {
        // Times at or before now are skipped.
        if (remindTime <= System.currentTimeMillis()) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, remindTime, alarmIntent(context, id, content));
    }

    private static PendingIntent alarmIntent(Context context, int id, String content) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("remindId", id);
        intent.putExtra("remindContent", content);
        // FLAG_UPDATE_CURRENT refreshes the text of an existing intent for this id; FLAG_IMMUTABLE
        // is required on newer Android versions.
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "reminder.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The account, content, times and relation columns match the keys written in
            // addReminds.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " account TEXT, content TEXT, happen_time INTEGER, remind_time INTEGER,"
                    + " creat_time INTEGER, relation TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
