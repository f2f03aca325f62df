package com.elnoren.mobile.contentcenter.audio.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The content center's audio books of a category (extra "cata"). Its code is not part of this checkout.
 */
public class ContentCenterAudioActivity extends UnavailableScreenActivity {
}
