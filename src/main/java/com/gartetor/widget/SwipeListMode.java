package com.gartetor.widget;

/**
 * What a SwipeListView offers besides swiping rows: NORMAL is a plain list, REFRESH_AND_LOAD
 * (the default) adds pull-to-refresh and loading more at the end.
 */
public enum SwipeListMode {
    NORMAL,
    /**
     * setMode with any value other than NORMAL enables pull-to-refresh and the footer.
     */
    REFRESH_AND_LOAD
}
