package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtils2;

/**
 * The receivers who have not read a notice yet (extras "notice" and "read" false), with a button
 * that reminds them.
 */
public class NoticeUnreadActivity extends AppBaseActivity {

    private NoticeInfo notice;
    private View remindButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_unread);
        notice = getIntent().getParcelableExtra("notice");
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        remindButton = findViewById(R.id.bt_remind);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindUnreaders();
            }
        });
        if (savedInstanceState == null) {
            ReadersFragment fragment = new ReadersFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_readers, fragment).commit();
        }
    }

    private void remindUnreaders() {
        String url = ApiUrls.getNoticeRemindUrl(this, notice.getId());
        new HttpTask<String>(this, url, String.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                remindButton.setEnabled(false);
            }

            @Override
            public void onPostExecute(Object result) {
                remindButton.setEnabled(true);
                TData<?> data = (TData<?>) result;
                if (data.getResult() == 1) {
                    ToastUtils2.showText(NoticeUnreadActivity.this, getString(R.string.notice_remind_sent));
                    finish();
                } else {
                    ToastUtils2.showText(NoticeUnreadActivity.this, data.getErrorMsg());
                }
            }
        }).execute();
    }
}
