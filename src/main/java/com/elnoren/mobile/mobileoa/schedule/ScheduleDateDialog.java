/*
 * Presents a calendar for picking a schedule day, plus an optional time of day and a reminder
 * lead, and reports the result as epoch milliseconds through ScheduleSetListener. initView seeds
 * the day, time and reminder state from the ScheduleInfo if one is given. The calendar,
 * ScheduleTimeDialog and RemindTimePickerDialog then update the shared fields selectedDay, hour,
 * minute, second, hasTime, hasRemind and remindOffset through their callbacks. On OK those fields
 * are combined into one Calendar instant, and the reminder instant is that instant minus
 * remindOffset. A null selectedDay, reached through clearSchedule, makes OK report zeros.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ToastUtils2;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Calendar;
import java.util.Date;

/**
 * Listens to its own buttons, the calendar and both child pickers, so every state change flows
 * back through methods of this one object.
 */
public class ScheduleDateDialog extends Dialog implements View.OnClickListener, ScheduleTimeDialog.TimeSetListener, RemindTimePickerDialog.RemindTimeListener,
        OnDateSelectedListener, OnMonthChangedListener {

    public Context context;
    public TextView remindText;
    public TextView timeText;
    public TextView cancelView;
    public TextView okView;
    public MaterialCalendarView calendarView;
    public ScheduleInfo info;
    public LinearLayout remindLayout;
    public LinearLayout timeLayout;
    public TextView clearTimeView;
    public TextView titleText;
    /**
     * Day picked on the calendar; it is null only after clearSchedule, which makes OK report no
     * schedule.
     */
    public CalendarDay selectedDay;
    /**
     * True once a time of day is known; the reminder row refuses to open while it is false.
     */
    public boolean hasTime = false;
    /**
     * Time of day combined with selectedDay on OK; all three stay zero when no time is set, which
     * gives midnight.
     */
    public int hour = 0;
    public int minute = 0 ;
    public int second = 0;
    public ImageView timeFlagIcon;
    public ImageView remindFlagIcon;
    /**
     * Milliseconds between the event and its reminder, e.g. 300000 for five minutes ahead; -1
     * marks no reminder chosen and selects the grey placeholder in setRemindOffset.
     */
    public long remindOffset = 0;

    public ScheduleSetListener listener;

    /**
     * Whether OK reports a reminder instant; when false the reported reminder time is 0.
     */
    public boolean hasRemind = false;
    public interface ScheduleSetListener {

        /**
         * @param time  日程的时间
         * @param hasReminded 是否需要提醒
         * @param remindTime  提醒的时间
         */
        void onScheduleSet(long time, boolean hasReminded, long remindTime);
    }

    public void setListener(ScheduleSetListener listener) {
        this.listener = listener;
    }

    public ScheduleDateDialog(Context context, int themeResId, ScheduleInfo info) {
        super(context, themeResId);
        this.context = context;
        this.info = info;
    }

    public ScheduleDateDialog(Context context, ScheduleInfo info) {
        this(context, R.style.schedule_common_dialog_style, info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_calendar, null);
        setContentView(root);
        calendarView = root.findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        // Past days become disabled and grey, and today gets a dot; see the decorators below.
        calendarView.addDecorator(new PastDateDecorator(Color.YELLOW));
        calendarView.addDecorator(new TodayDecorator(Color.YELLOW));
        // With the library's top bar hidden, onMonthChanged keeps titleText in step with the
        // visible month.
        calendarView.setTopbarVisible(false);

        cancelView = root.findViewById(R.id.calendar_cancle);
        okView = root.findViewById(R.id.calendar_ok);
        timeText = root.findViewById(R.id.calendar_time_tv);
        remindText = root.findViewById(R.id.calendar_remind_tv);
        timeLayout = root.findViewById(R.id.calendar_time);
        remindLayout = root.findViewById(R.id.calendar_remind);
        timeFlagIcon = root.findViewById(R.id.calendar_dialog_time_flag_icon);
        remindFlagIcon = root.findViewById(R.id.calendar_dialog_remind_flag_icon);
        clearTimeView = root.findViewById(R.id.clear_schedule_time);
        titleText = root.findViewById(R.id.calendar_top_title);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        clearTimeView.setOnClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);

        // Without an existing schedule, today is preselected and the time and reminder rows keep
        // their layout defaults.
        if (info == null) {
            calendarView.setSelectedDate(new Date());
            selectedDay = calendarView.getSelectedDate();
            // The month is shifted by one for display, so a CalendarDay month of 2 shows as 3月.
            titleText.setText(selectedDay.getYear() + "年" + (selectedDay.getMonth() + 1) + "月");
            return;
        }
        Date date = new Date(info.getHappentime());
        // A happentime of 0 means the schedule has no day, so today is selected instead.
        if (info.getHappentime() != 0) {
            calendarView.setSelectedDate(date);
        } else {
            calendarView.setSelectedDate(new Date());
        }
        selectedDay = calendarView.getSelectedDate();
        titleText.setText(selectedDay.getYear() + "年" + (selectedDay.getMonth() + 1) + "月");
        if (info.getHappentime() != 0) {
            // A stored time of exactly 00:00:00 local is read as a date without a time; onTimeSet
            // writes second 1 so a picked 00:00 is not mistaken for this case.
            if (date.getSeconds() == 0 && date.getHours() == 0 && date.getMinutes() == 0) {
                timeText.setText(context.getResources().getString(R.string.schedule_set_time));
                hasTime = false;
            } else {
                timeText.setText(ScheduleTimeParser.formatHourMinute(info.getHappentime()));
                // Seeds hour and minute so pressing OK without reopening the picker keeps the
                // stored time.
                hour = date.getHours();
                minute = date.getMinutes();
                hasTime = true;

                timeText.setTextColor(Color.parseColor("#333333"));
                timeFlagIcon.setImageResource(R.drawable.schedule_calendar_happen_icon_checked);
            }
        } else {
            timeText.setText(context.getResources().getString(R.string.schedule_set_time));
            hasTime = false;
        }
        // A reminder is restored only when the schedule has a time, a nonzero reminder instant and
        // a nonzero remind state; otherwise the row shows the placeholder and hasRemind stays
        // false.
        if (!hasTime || info.getRemindTime() == 0 || info.getRemindState() == 0) {
            remindText.setText(context.getResources().getString(R.string.schedule_set_reminder));
            remindOffset = -1;
            setRemindOffset(-1);
            return;
        }
        hasRemind = true;
        // Offset is event minus reminder, e.g. happentime 10:00 and remindTime 9:30 give 1800000,
        // which setRemindOffset labels as thirty minutes ahead.
        remindOffset = info.getHappentime() - info.getRemindTime();
        setRemindOffset(info.getHappentime() - info.getRemindTime());
        remindText.setTextColor(Color.parseColor("#333333"));
        remindFlagIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_checked);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

        // Only the day is replaced; the time and reminder already chosen are kept for OK.
        selectedDay = date;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        titleText.setText(date.getYear() + "年" + (date.getMonth() + 1) + "月");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.calendar_cancle) {
            dismiss();
        } else if (id == R.id.calendar_ok) {
            if (selectedDay == null) {
                // The listener must have been set, since it is called without a null check; zeros
                // signal that the schedule was cleared.
                listener.onScheduleSet(0, false, 0);
            } else {
                Calendar calendar = Calendar.getInstance();
                // The month goes into Calendar.set unchanged, consistent with the +1 used for the
                // title, and the instant is built in the device's default time zone.
                calendar.set(selectedDay.getYear(), selectedDay.getMonth(), selectedDay.getDay(), hour, minute, second);
                // The reminder instant is the event minus the offset, e.g. an event at 10:00 with
                // offset 3600000 gives 9:00; without a reminder 0 is sent.
                listener.onScheduleSet(calendar.getTimeInMillis(), hasRemind, hasRemind ? calendar.getTimeInMillis() - remindOffset : 0);
            }
            dismiss();
        } else if (id == R.id.calendar_time) {
            // A time needs a chosen day, so after clearSchedule the time picker is blocked.
            if (selectedDay == null) {
                ToastUtils2.showToast(context, "请选择日期");
                return;
            }
            ScheduleTimeDialog scheduleTimeDialog = new ScheduleTimeDialog(context);
            scheduleTimeDialog.setListener(this);
            scheduleTimeDialog.show();
            // The picker is preset from the schedule's originally stored time, not from a time
            // picked earlier in this dialog; an exact-midnight value means no time, so nothing is
            // preset.
            if (info != null && info.getHappentime() != 0) {
                Date date = new Date(info.getHappentime());
                if (date.getSeconds() != 0 || date.getHours() != 0 || date.getMinutes() != 0) {
                    scheduleTimeDialog.setTime(date.getHours(), date.getMinutes());
                }
            }
        } else if (id == R.id.calendar_remind) {
            // Reminders are relative to a time, so the picker opens only once hasTime is true,
            // starting from the current offset.
            if (hasTime) {
                RemindTimePickerDialog scheduleRemindDialog = new RemindTimePickerDialog(context);
                scheduleRemindDialog.setOnRemindListener(this);
                scheduleRemindDialog.show();
                scheduleRemindDialog.setRemindTime(remindOffset);
            } else {
                ToastUtils2.showToast(context, context.getResources().getString(R.string.schedule_no_set_time_tip));
            }

        } else if (id == R.id.clear_schedule_time) {
            clearSchedule();
        }
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        hasTime = true;

        this.hour = hour;
        this.minute = minute;
        // Second 1 keeps a picked 00:00 distinct from the 00:00:00 that initView treats as no
        // time.
        this.second = 1;
        timeText.setText(formatTwoDigits(hour) + ":" + formatTwoDigits(minute));
        timeFlagIcon.setImageResource(R.drawable.schedule_calendar_happen_icon_checked);
        timeText.setTextColor(Color.parseColor("#333333"));
        // 时间选完之后提醒的时间默认是准时
        setRemindOffset(0);
        // Choosing a time turns the reminder on at offset 0, so OK reports a reminder equal to the
        // event time unless the remind picker changes it.
        hasRemind = true;
    }

    /**
     * Pads 0 to 9 with a leading zero, e.g. 7 becomes 07 while 15 stays 15.
     */
    public String formatTwoDigits(int number) {
        return number < 10 ? "0" + number : number + "";
    }
    @Override
    public void onRemindChanged(boolean hasReminded, long time) {
        // Both values come straight from the remind picker; setRemindOffset then relabels the row.
        hasRemind = hasReminded;
        setRemindOffset(time);
    }

    /**
     * Shows the checked icon and dark text, then picks the label for a known lead in milliseconds:
     * 300000 is five minutes, 1800000 thirty minutes, 3600000 one hour, 86400000 one day,
     * 172800000 two days. -1 restores the grey placeholder. Any other value is stored, but the
     * previous text stays in place.
     */
    public void setRemindOffset(long offset) {
        remindFlagIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_checked);
        remindText.setTextColor(Color.parseColor("#333333"));
        remindOffset = offset;
        if (offset == 0) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_zhunshi));
        } else if (offset == 300000L) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_5_min_advance));
        } else if (offset == 1800000L) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_30_min_advance));
        } else if (offset == 3600000L) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_1_hour_advance));
        } else if (offset == 86400000L) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_1_day_advance));
        } else if (offset == 172800000L) {
            remindText.setText(context.getResources().getString(R.string.schedule_remind_2_day_advance));
        } else if (offset == -1) {
            remindText.setText(context.getResources().getString(R.string.schedule_set_reminder));
            remindText.setTextColor(Color.parseColor("#cccccc"));
            remindFlagIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_normal);
        }
    }
    /**
     * Returns the dialog to a no-schedule state; with selectedDay null, OK reports zeros.
     */
    public void clearSchedule() {
        calendarView.clearSelection();
        hour = 0;
        minute = 0;
        second = 0;
        hasTime = false;
        hasRemind = false;
        remindText.setText(context.getResources().getString(R.string.schedule_set_reminder));
        timeText.setText(context.getResources().getString(R.string.schedule_set_time));
        timeText.setTextColor(Color.parseColor("#cccccc"));
        remindText.setTextColor(Color.parseColor("#cccccc"));
        timeFlagIcon.setImageResource(R.drawable.schedule_calendar_happen_icon_normal);
        remindFlagIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_normal);
        selectedDay = null;
        if (info != null) {
            // Zeroing happentime also stops the time picker from being preset with the old stored
            // time.
            info.setHappentime(0);
        }
    }

    /**
     * Disables and greys every day that lies before the current moment, except today.
     */
    public class PastDateDecorator implements DayViewDecorator {

        private final int color;

        public PastDateDecorator(int color) {
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            Date date = day.getDate();
            Date today = new Date();
            // Today is excluded explicitly, since its date can already lie before the current
            // moment.
            if (ScheduleTimeParser.isToday(date.getTime())) {
                return false;
            }
            if (date.before(today)) {
                return true;
            }
            return false;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#cccccc"));
            view.addSpan(colorSpan);
        }
    }

    /**
     * Marks only today, with a blue DotSpan of radius 6.
     */
    public class TodayDecorator implements DayViewDecorator {

        private final int color;

        public TodayDecorator(int color) {
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            Date date = day.getDate();
            Date today = new Date();
            if (ScheduleTimeParser.isToday(date.getTime())) {
                return true;
            }
            return false;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new DotSpan(6, Color.parseColor("#0099ff")));
        }
    }
}
