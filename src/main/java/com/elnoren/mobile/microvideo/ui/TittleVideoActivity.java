package com.elnoren.mobile.microvideo.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Title videos. Its code is not part of this checkout.
 */
public class TittleVideoActivity extends UnavailableScreenActivity {
}
