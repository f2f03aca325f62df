package com.elnoren.mobile.pref;

import android.os.SystemClock;
import android.view.View;

/**
 * Guards a view against a repeated action (e.g. a held delete key) arriving too fast.
 */
public class ViewUtil {

    private static final long MIN_INTERVAL = 300;

    private static View lastView;
    private static long lastTime;

    /** True when the same view asked less than 300 ms ago. */
    public static boolean shouldIgnore(View view) {
        // elapsedRealtime does not jump when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        // Only a repeat on the same view counts; a different view starts a new interval.
        boolean ignore = view == lastView && now - lastTime < MIN_INTERVAL;
        lastView = view;
        // Updated even when ignored, so repeats every 100 ms stay ignored until a 300 ms gap.
        lastTime = now;
        return ignore;
    }
}
