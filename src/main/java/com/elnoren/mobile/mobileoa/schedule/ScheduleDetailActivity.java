package com.elnoren.mobile.mobileoa.schedule;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.R;

/**
 * Shows a to-do and saves the edited title and text. "typeFrom" -2 opens the to-do in "cardInfo",
 * "scheduleID" the stored one with that id; "typeFrom" 1 starts a new one around the attachment
 * JSON in "attContent" (e.g. a notice).
 */
public class ScheduleDetailActivity extends AppCompatActivity {

    private ScheduleInfo schedule;
    private EditText titleInput;
    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With -2 the to-do comes whole from the Intent and is not re-read from the database.
        if (getIntent().getIntExtra("typeFrom", 0) == -2) {
            schedule = getIntent().getParcelableExtra("cardInfo");
        } else if (getIntent().hasExtra("scheduleID")) {
            schedule = ScheduleDao.getInstance(this).getById(getIntent().getIntExtra("scheduleID", 0));
        }
        // Also reached when "scheduleID" matches no stored to-do. A new to-do is then started and
        // keeps "typeFrom" and "attContent".
        if (schedule == null) {
            schedule = new ScheduleInfo();
            schedule.setTypefrom(getIntent().getIntExtra("typeFrom", 0));
            schedule.setAttContent(getIntent().getStringExtra("attContent"));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleInput = new EditText(this);
        titleInput.setHint(R.string.schedule_title_hint);
        titleInput.setText(schedule.getTitle());
        root.addView(titleInput);
        contentInput = new EditText(this);
        contentInput.setHint(R.string.schedule_content_hint);
        contentInput.setText(schedule.getContent());
        root.addView(contentInput);
        Button saveButton = new Button(this);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveButton);
        setContentView(root);
    }

    private void save() {
        String title = titleInput.getText().toString().trim();
        // A title that is empty after trimming saves nothing and puts the cursor back in the title
        // field.
        if (TextUtils.isEmpty(title)) {
            titleInput.requestFocus();
            return;
        }
        schedule.setTitle(title);
        // The content is saved untrimmed and may be empty.
        schedule.setContent(contentInput.getText().toString());
        ScheduleDao dao = ScheduleDao.getInstance(this);
        // An id of 0 means the to-do is not stored yet, so it is inserted. Any other id updates
        // that row.
        if (schedule.getId() == 0) {
            dao.insert(schedule);
        } else {
            dao.update(schedule);
        }
        setResult(RESULT_OK);
        // A to-do made from an attachment (e.g. a notice's "dealt") goes on to the to-do list.
        if (schedule.getTypefrom() == 1) {
            ScheduleNavigator.openScheduleList(this);
        }
        finish();
    }
}
