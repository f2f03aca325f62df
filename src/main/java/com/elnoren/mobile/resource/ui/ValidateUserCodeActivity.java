package com.elnoren.mobile.resource.ui;

import android.net.Uri;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.main.ui.ScanRequestActivity;

/**
 * Checks a scanned user invite code (args "inviteCode") with the server.
 */
public class ValidateUserCodeActivity extends ScanRequestActivity {
    @Override
    protected String getRequestUrl() {
        // The code sits inside the "args" bundle rather than as a direct extra; without that
        // bundle this line throws.
        String inviteCode = getIntent().getBundleExtra("args").getString("inviteCode");
        // Encoding keeps a code containing & or = from breaking the query string.
        return ApiUrls.buildUrl("validateInviteCode", "uid", ApiUrls.getUid(this), "inviteCode", Uri.encode(inviteCode));
    }
}
