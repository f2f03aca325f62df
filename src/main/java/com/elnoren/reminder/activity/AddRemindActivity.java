/*
 * Builds its whole form in code, with no layout file: a text field, one radio button per entry of
 * HOURS and an OK button. Button ids run from 1, so a checked id minus one indexes HOURS. On OK,
 * finishWithReminder checks the text, turns the chosen hours into absolute times and returns the
 * bean as this activity's result.
 */
package com.elnoren.reminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.reminder.bean.RemindBean;
import com.gartetor.util.ToastUtils2;

/**
 * Writes a new reminder: what to be reminded of and in how many hours. The reminder is not
 * stored here; it goes back unsaved (id 0) as "reminder", and the screen that attaches it stores
 * it once its item is published ("fromFlag" 1: a notice).
 */
public class AddRemindActivity extends BaseActivity {

    /**
     * The offered lead times in hours; their order sets the button ids and the labels.
     */
    private static final int[] HOURS = {1, 3, 24, 72};

    private EditText contentEdit;
    private RadioGroup timeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp in pixels, e.g. density 2.0 gives 32 px of padding on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        contentEdit = new EditText(this);
        contentEdit.setHint("提醒内容");
        root.addView(contentEdit);
        timeGroup = new RadioGroup(this);
        for (int i = 0; i < HOURS.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids 1 to 4 stand for HOURS[0] to HOURS[3]; finishWithReminder depends on this offset
            // of one.
            button.setId(i + 1);
            button.setText(HOURS[i] + "小时后");
            timeGroup.addView(button);
        }
        // Preselects the first choice (1 hour), so a button is always checked when OK is pressed
        // and the index in finishWithReminder is never -2.
        timeGroup.check(1);
        root.addView(timeGroup);
        Button okButton = new Button(this);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithReminder();
            }
        });
        root.addView(okButton);
        setContentView(root);
    }

    private void finishWithReminder() {
        String content = contentEdit.getText().toString().trim();
        // Empty or whitespace-only text gives a toast and keeps the screen open.
        if (TextUtils.isEmpty(content)) {
            ToastUtils2.showText(this, "请输入提醒内容");
            return;
        }
        long now = System.currentTimeMillis();
        RemindBean bean = new RemindBean();
        bean.remindContent = content;
        // E.g. the third button (id 3) picks HOURS[2] = 24, so the time is now + 86,400,000 ms;
        // the long literal keeps the product in long arithmetic.
        bean.happenTime = now + HOURS[timeGroup.getCheckedRadioButtonId() - 1] * 3600000L;
        // The reminder fires at the event time itself, with no earlier warning.
        bean.setRemindTime(bean.happenTime);
        bean.setCreatTime(now);
        Intent data = new Intent();
        data.putExtra("reminder", bean);
        setResult(RESULT_OK, data);
        finish();
    }
}
