/*
 * Keeps the top toolbar and bottom bar shown or hidden together, with the toolbar's visibility
 * standing for both. Showing also sets the status bar through DeviceUtil, in night style when the
 * callback says so.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.view.View;

import com.elnoren.reader.util.DeviceUtil;

/**
 * Shows and hides the reader's top toolbar and bottom bar together, with the status bar in the
 * day or night style.
 */
public class ToolbarController {

    public interface ToolbarCallback {
        boolean isNightMode();
    }

    private final Activity activity;
    private final View toolbar;
    private final View bottomBar;
    private ToolbarCallback callback;

    public ToolbarController(Activity activity, View toolbar, View bottomBar) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.bottomBar = bottomBar;
    }

    public void setCallback(ToolbarCallback callback) {
        this.callback = callback;
    }

    public boolean isShowing() {
        // Checks only the toolbar, relying on show and hide always changing both bars together.
        return toolbar.getVisibility() == View.VISIBLE;
    }

    public void show() {
        toolbar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // Without a callback, the status bar takes the day style.
        DeviceUtil.setTransparentStatusBar(activity, false, callback != null && callback.isNightMode());
    }

    public void hide() {
        toolbar.setVisibility(View.GONE);
        // Hiding leaves the status bar as show last set it.
        bottomBar.setVisibility(View.GONE);
    }

    public void toggle() {
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }
}
