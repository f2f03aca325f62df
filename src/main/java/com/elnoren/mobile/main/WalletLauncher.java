package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Opens the code scanner again ("continue to scan" after a scan result was handled).
 */
public class WalletLauncher {

    /**
     * Started without a request code, so MainTabActivity's REQUEST_SCAN handling never sees this
     * scan's result.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }
}
