package com.elnoren.mobile.live;

/**
 * Size of a live view: NORMAL in the page, LARGE full screen.
 */
public enum WindowStyle {
    /**
     * NORMAL is the style whose player height onWindowStyleSet reports.
     */
    NORMAL, LARGE
}
