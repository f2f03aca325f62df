package com.elnoren.mobile.main.subscribemarket.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The newspaper subscription market. Its code is not part of this checkout.
 */
public class NpSubscribeMarketActivity extends UnavailableScreenActivity {
}
