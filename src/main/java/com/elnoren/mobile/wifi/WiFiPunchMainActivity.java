package com.elnoren.mobile.wifi;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * WiFi punch clock. Its code is not part of this checkout.
 */
public class WiFiPunchMainActivity extends UnavailableScreenActivity {
}
