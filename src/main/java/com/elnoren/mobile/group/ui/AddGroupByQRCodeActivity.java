package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.main.ui.ScanRequestActivity;

/**
 * Joins the group of a scanned group code ("CaptureIsbn" = "GROUP:" + group id).
 */
public class AddGroupByQRCodeActivity extends ScanRequestActivity {
    @Override
    protected String getRequestUrl() {
        // Everything after the "GROUP:" prefix is the id; the extra must be present and at least
        // as long as the prefix.
        String groupId = getIntent().getStringExtra("CaptureIsbn").substring("GROUP:".length());
        return ApiUrls.getJoinGroupUrl(ApiUrls.getUid(this), groupId);
    }
}
