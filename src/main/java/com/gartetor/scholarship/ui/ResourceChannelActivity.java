package com.gartetor.scholarship.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The scholarship resource channels. Its code is not part of this checkout.
 */
public class ResourceChannelActivity extends UnavailableScreenActivity {
}
