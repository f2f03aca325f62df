/*
 * Wraps a 24-hour TimePicker in a full-width dialog anchored to the bottom of the screen. OK
 * passes the picker's hour and minute to TimeSetListener and closes, while back closes without
 * reporting. Views are built in the constructor, so setTime and setListener work before or after
 * show.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnoren.mobile.R;

public class ScheduleTimeDialog extends Dialog implements View.OnClickListener{

    public TimePicker timePicker;

    public TimeSetListener listener;
    public Context context;
    public TextView backView;
    public TextView okView;
    public long time;

    public interface TimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    /**
     * Presets the picker; h runs 0 to 23, matching the 24-hour view.
     */
    public void setTime(int h, int m) {
        timePicker.setCurrentHour(h);
        timePicker.setCurrentMinute(m);
    }

    public void setListener(TimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }

    public void setupWindow(){
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
    }

    public ScheduleTimeDialog(Context context) {
        this(context, R.style.schedule_calendar_happen_time_dialog_style);
    }

    public ScheduleTimeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View root = getLayoutInflater().inflate(R.layout.dialog_schedule_happen_time_picker, null);
        // Must precede setContentView, because Android rejects window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        initViews(root);
    }

    public void initViews(View root) {
        backView = root.findViewById(R.id.dialog_happen_time_back);
        timePicker = root.findViewById(R.id.schedule_happen_time_picker);
        okView = root.findViewById(R.id.happen_time_ok);

        // Shows hours 0 to 23 without an AM/PM toggle.
        timePicker.setIs24HourView(true);

        backView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_happen_time_back) {
            dismiss();
        } else if (id == R.id.happen_time_ok) {
            // The listener must be set before OK is tapped, since it is called without a null
            // check.
            listener.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            dismiss();
        }
    }
}
