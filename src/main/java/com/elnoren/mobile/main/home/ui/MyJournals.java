package com.elnoren.mobile.main.home.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The user's journals. Its code is not part of this checkout.
 */
public class MyJournals extends UnavailableScreenActivity {
}
