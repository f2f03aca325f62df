package com.android.common.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class CommonUtils {
    /**
     * Far in the past, so the first call is never fast; half of MIN_VALUE keeps now -
     * lastClickTime from overflowing.
     */
    private static long lastClickTime = Long.MIN_VALUE / 2;
    /**
     * Weak keys, so closed screens' views are not held here.
     */
    private static final Map<View, Long> lastViewClicks = new WeakHashMap<View, Long>();

    /** True when the last click was less than 500 ms ago. */
    public static boolean isFastClick() {
        return isFastClick(500);
    }

    /** True when the last click was less than interval ms ago; otherwise records this one. */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // A fast click does not move the time: with 500 ms, clicks at 0, 300 and 600 give false,
        // true, false.
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** As isFastClick(interval), counted for view alone. */
    public static synchronized boolean isFastClick(View view, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastViewClicks.get(view);
        if (last != null && now - last < interval) {
            return true;
        }
        lastViewClicks.put(view, now);
        return false;
    }
}
