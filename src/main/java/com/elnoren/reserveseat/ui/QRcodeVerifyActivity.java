package com.elnoren.reserveseat.ui;

import android.net.Uri;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.main.ui.ScanRequestActivity;

/**
 * Checks in at a reserved seat from its scanned code (args "codeInfo").
 */
public class QRcodeVerifyActivity extends ScanRequestActivity {
    @Override
    protected String getRequestUrl() {
        String codeInfo = getIntent().getBundleExtra("args").getString("codeInfo");
        // codeInfo is percent-encoded so the scanned text stays one query value, even if it
        // contains & or =.
        return ApiUrls.buildUrl("seatVerify", "uid", ApiUrls.getUid(this), "codeInfo", Uri.encode(codeInfo));
    }
}
