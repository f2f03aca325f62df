package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;

/**
 * Sets the unread reminder of a notice: the channels (SMS, email, phone call, in-app) that remind
 * receivers who have not read it, and after how many hours. Returns the settings as
 * "noticeRemindInfo" with result code 101.
 */
public class NoticeUnreadRemindtimeActivity extends BaseActivity {

    public static final int RESULT_REMIND_SET = 101;
    private static final int[] HOURS = {1, 2, 6, 12, 24};

    private CheckBox smsBox;
    private CheckBox emailBox;
    private CheckBox voiceBox;
    private CheckBox appBox;
    private RadioGroup hoursGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(R.string.notice_unread_remind);
        title.setTextSize(18);
        root.addView(title);
        smsBox = addBox(root, "短信");
        emailBox = addBox(root, "邮件");
        voiceBox = addBox(root, "电话");
        appBox = addBox(root, "应用内");
        hoursGroup = new RadioGroup(this);
        for (int i = 0; i < HOURS.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i + 1);
            button.setText(HOURS[i] + "小时后未读提醒");
            hoursGroup.addView(button);
        }
        hoursGroup.check(1);
        root.addView(hoursGroup);
        Button okButton = new Button(this);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithRemind();
            }
        });
        root.addView(okButton);
        setContentView(root);

        NoticeRemindInfo info = getIntent().getParcelableExtra("noticeRemindInfo");
        if (info != null) {
            smsBox.setChecked(info.getSend_msg_sms() == 1);
            emailBox.setChecked(info.getSend_msg_email() == 1);
            voiceBox.setChecked(info.getSend_msg_voice() == 1);
            appBox.setChecked(info.getSend_msg_app() == 1);
        }
    }

    private CheckBox addBox(LinearLayout root, String text) {
        CheckBox box = new CheckBox(this);
        box.setText(text);
        root.addView(box);
        return box;
    }

    /** Every checked channel reminds at the same time, now plus the chosen hours. */
    private void finishWithRemind() {
        long time = System.currentTimeMillis() + HOURS[hoursGroup.getCheckedRadioButtonId() - 1] * 3600000L;
        NoticeRemindInfo info = new NoticeRemindInfo();
        if (smsBox.isChecked()) {
            info.setSend_msg_sms(1);
            info.setSend_msg_time(time);
        }
        if (emailBox.isChecked()) {
            info.setSend_msg_email(1);
            info.setSend_email_time(time);
        }
        if (voiceBox.isChecked()) {
            info.setSend_msg_voice(1);
            info.setSend_voice_time(time);
        }
        if (appBox.isChecked()) {
            info.setSend_msg_app(1);
            info.setSend_app_time(time);
        }
        Intent data = new Intent();
        data.putExtra("noticeRemindInfo", info);
        setResult(RESULT_REMIND_SET, data);
        finish();
    }
}
