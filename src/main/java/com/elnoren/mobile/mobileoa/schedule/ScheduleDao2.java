/*
 * Wraps ScheduleDao writes and keeps AlarmManager alarms in step with them. After each successful
 * insert, update, done change or remind change, it arms or cancels the alarm for that schedule. A
 * -1 result from the dao leaves alarms untouched and, for every write except insert, shows a
 * failure toast. Alarms are keyed by schedule id through the PendingIntent request code, so
 * setting one again replaces the earlier alarm and cancelAlarm can find it.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class ScheduleDao2 {

	public Context context;
	public ScheduleDao dao;

	public static ScheduleDao2 create(Context context) {
		return new ScheduleDao2(context);
	}

	private ScheduleDao2(Context context) {
		this.context = context;
		this.dao = ScheduleDao.getInstance(context);
	}

	public void saveSchedules(List<ScheduleInfo> schedules) {
		for (ScheduleInfo schedule : schedules) {
			saveSchedule(schedule);
		}
	}

	//保存安排到本地日历，并根据提醒时间设置闹钟
	public ScheduleInfo saveSchedule(ScheduleInfo schedule) {
		// The returned id is stored even when it is -1, so a failed insert leaves the schedule
		// with id -1 and no alarm.
		int id = dao.insert(schedule);
		schedule.setId(id);
		if (id != -1) {
			if (schedule.getRemindState() == 1) {
				setAlarm(schedule);
			}
		}
		return schedule;
	}

	public boolean deleteSchedule(ScheduleInfo schedule) {
		int result = dao.deleteById(schedule.getId());
		if (result != -1) {
			cancelAlarm(schedule);
			return true;
		} else {
			Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	public void updateSchedule(ScheduleInfo scheduleInfo) {
		int result = dao.update(scheduleInfo);
		if (result != -1) {
			// An alarm stays only for entries that remind and are not done; every other
			// combination cancels it.
			if (scheduleInfo.getRemindState() == 1
					&& scheduleInfo.getDonestate() == 0) {
				setAlarm(scheduleInfo);
			} else {
				cancelAlarm(scheduleInfo);
			}
		} else {
			Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void updateDoneState(ScheduleInfo scheduleInfo, int doneState) {
		int result = dao.setDoneState(scheduleInfo, doneState);
		if (result != -1) {
			// Marking undone re-arms the alarm only when reminding is on; setAlarm still
			// skips times already past.
			if (doneState == 0 && scheduleInfo.getRemindState() == 1) {
				setAlarm(scheduleInfo);
			} else {
				cancelAlarm(scheduleInfo);
			}
		} else {
			Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 对一部分数据重新设置提醒
	public void rescheduleForDate(String date) {
		// Only undone entries for the given date are re-armed, and resetReminders further keeps
		// only those with reminding on and a future remind time.
		List<ScheduleInfo> list = dao.queryByDoneStateSorted(
				0, "happentime",
				date);
		resetReminders(list);
	}

	public void cancelAllReminders() {
		List<ScheduleInfo> list = dao.queryByDoneState(
				0, "happentime");
		cancelReminders(list);
	}

	public void resetReminders(List<ScheduleInfo> schedules) {
		for (ScheduleInfo schedule : schedules) {
			if (schedule.getRemindState() == 1
					&& schedule.getRemindTime() > System.currentTimeMillis()) {
				setAlarm(schedule);
			}
		}
	}

	public void cancelReminders(List<ScheduleInfo> schedules) {
		for (ScheduleInfo s : schedules) {
			cancelAlarm(s);
		}
	}

	public void updateRemindState(ScheduleInfo scheduleInfo, int remindState) {
		int result = dao.setRemindState(scheduleInfo, remindState);
		if (result != -1) {
			// Turning reminding on arms the alarm whatever the done state, though setAlarm still
			// skips past times.
			if (remindState == 1) {
				setAlarm(scheduleInfo);
			} else {
				cancelAlarm(scheduleInfo);
			}
		} else {
			Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 设置提醒，发通知
	public void setAlarm(ScheduleInfo scheduleInfo) {
		try {
			// A remind time that is past or equal to now sets nothing, so re-arming an overdue
			// entry does nothing.
			if (scheduleInfo.getRemindTime() > System.currentTimeMillis()) {
				Log.i("schedule", "设置闹钟" + scheduleInfo.getId());
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context,
						ScheduleAlarmReceivr.class);
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				intent.putExtra("scheduleRemindId", scheduleInfo.getId());
				PendingIntent operation = PendingIntent.getBroadcast(context,
						scheduleInfo.getId(), intent, 0);
				// From API 19 a plain set() may be delayed by the system, so setExact keeps the
				// reminder on time.
				if (Build.VERSION.SDK_INT >= 19) {
					am.setExact(AlarmManager.RTC_WAKEUP,
							scheduleInfo.getRemindTime(), operation);
				} else {
					am.set(AlarmManager.RTC_WAKEUP, scheduleInfo.getRemindTime(), operation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelAlarm(ScheduleInfo scheduleInfo) {
		try {
			Log.i("schedule", "取消闹钟" + scheduleInfo.getId());
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// The extra and flags used in setAlarm are left out, since PendingIntent matching
			// ignores extras and flags; the receiver class and the id request code are enough to
			// find the alarm.
			Intent intent = new Intent(context, ScheduleAlarmReceivr.class);
			PendingIntent operation = PendingIntent.getBroadcast(context,
					scheduleInfo.getId(), intent, 0);
			am.cancel(operation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
