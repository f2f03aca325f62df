package com.elnoren.mobile.contentcenter.video.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The content center's videos of a category (extra "cata"). Its code is not part of this checkout.
 */
public class ContentCenterVideoActivity extends UnavailableScreenActivity {
}
