package com.elnoren.mobile.util;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    /**
     * True on a device running Meizu's Flyme system whatever its maker: its video picker, like a
     * Meizu's, does not hand back the picked video, so the app's own video list is used.
     */
    public static boolean isSpecialDevice() {
        // Build.DISPLAY is checked for null before contains, so a missing display id gives false.
        return Build.DISPLAY != null && Build.DISPLAY.contains("Flyme");
    }
}
