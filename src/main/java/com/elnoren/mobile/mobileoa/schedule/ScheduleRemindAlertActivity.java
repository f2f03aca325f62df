/*
 * Shows a due to-do, passed as a Parcelable in "scheduleInfo", with its title, text and two
 * buttons, all built in code. Opening the screen writes read state 1 through ScheduleDao before
 * any button is pressed, so just seeing the alert counts as read.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.R;

/**
 * The alert of a due to-do ("scheduleInfo"): marks it read when shown; the user can mark it done
 * or just close the alert.
 */
public class ScheduleRemindAlertActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ScheduleInfo schedule = getIntent().getParcelableExtra("scheduleInfo");
        final ScheduleDao dao = ScheduleDao.getInstance(this);
        // Written by the to-do's id, so the stored row changes, not only this copy.
        dao.setReadState(1, schedule.getId());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleText = new TextView(this);
        titleText.setText(schedule.getTitle());
        root.addView(titleText);
        TextView contentText = new TextView(this);
        contentText.setText(schedule.getContent());
        root.addView(contentText);
        Button doneButton = new Button(this);
        doneButton.setText(R.string.schedule_has_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores done state 1 through ScheduleDao and closes. Later reminder alarms for
                // this to-do then show nothing, because the receiver skips donestate 1.
                dao.setDoneState(schedule, 1);
                finish();
            }
        });
        root.addView(doneButton);
        Button closeButton = new Button(this);
        closeButton.setText(R.string.cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without touching the done state; the read state set on opening stays.
                finish();
            }
        });
        root.addView(closeButton);
        setContentView(root);
    }
}
