package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Stand-in: The editor of a slide-show activity is not in this checkout.
 */
public class EditorActivity extends UnavailableScreenActivity {
}
