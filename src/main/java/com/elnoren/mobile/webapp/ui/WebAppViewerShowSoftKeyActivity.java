package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * The web viewer for pages with forms (e.g. real-name certification): the window shrinks to make
 * room for the soft keyboard, so the focused field stays visible.
 */
public class WebAppViewerShowSoftKeyActivity extends WebAppViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the mode is in place before the content is set up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }
}
