package com.elnoren.mobile.downloadcenter.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The download center. Its code is not part of this checkout.
 */
public class DownloadCenterActivity extends UnavailableScreenActivity {
}
