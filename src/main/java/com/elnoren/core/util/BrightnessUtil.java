package com.elnoren.core.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The screen brightness of one activity's window.
 */
public class BrightnessUtil {

    /** brightness from 0 to 1. */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Applies to this window only; -1 (BRIGHTNESS_OVERRIDE_NONE) gives back the system
        // brightness.
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }
}
