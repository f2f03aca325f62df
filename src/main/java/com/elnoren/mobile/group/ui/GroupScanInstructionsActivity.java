/*
 * Shows the group_scan_instructions text in a plain TextView padded by 16 dp, which the screen
 * density turns into pixels, so density 2 gives 32 px.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;

/**
 * How to join a group chat by scanning its QR code.
 */
public class GroupScanInstructionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.group_scan_instructions);
        setContentView(text);
    }
}
