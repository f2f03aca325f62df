package com.elnoren.mobile.classicalcourse;

/**
 * Size of the CC play screen: NORMAL in the page, LARGE full screen.
 */
public enum CCWindowStyle {
    /**
     * Declaration order fixes ordinal(): NORMAL is 0, LARGE is 1.
     */
    NORMAL, LARGE
}
