/*
 * Shows the scanned code's text with one button. The button asks the package manager for WeChat's
 * launch intent: if one exists it is started and this screen closes, otherwise a toast explains
 * and the screen stays open.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ToastUtils2;

/**
 * Shown for a scanned WeChat code ("codeUrl"), which only WeChat can open: tells the user so and
 * offers to start WeChat.
 */
public class ScanQrCodeMiddleActivity extends Activity {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code_middle);
        ((TextView) findViewById(R.id.tvCodeUrl)).setText(getIntent().getStringExtra("codeUrl"));
        Button btnOpen = findViewById(R.id.btnOpenWechat);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity.
                Intent intent = getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
                if (intent == null) {
                    ToastUtils2.show(ScanQrCodeMiddleActivity.this, R.string.scan_wechat_not_installed);
                } else {
                    startActivity(intent);
                    // Finishing takes this screen out of the back stack, so back from WeChat does
                    // not land here.
                    finish();
                }
            }
        });
    }
}
