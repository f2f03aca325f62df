package com.elnoren.mobile.scan;

import android.net.Uri;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.main.ui.ScanRequestActivity;

/**
 * Looks up a scanned book or borrow-machine code ("CaptureIsbn") on the server.
 */
public class CaptureISBNLoading extends ScanRequestActivity {
    @Override
    protected String getRequestUrl() {
        String code = getIntent().getStringExtra("CaptureIsbn");
        // Encoded because a scanned code may hold characters that would break the query string.
        return ApiUrls.buildUrl("isbnSearch", "uid", ApiUrls.getUid(this), "code", Uri.encode(code));
    }
}
