package com.elnoren.mobile.main.home.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The user's RSS subscriptions. Its code is not part of this checkout.
 */
public class MyRss extends UnavailableScreenActivity {
}
