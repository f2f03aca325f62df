package com.gartetor.widget;

/**
 * How a pull-to-refresh list reacts to a pull: NORMAL refreshes; SELECT (while picking items)
 * does not, so a pull cannot reset the picks; LOAD_MORE lists grow page by page from the bottom
 * instead.
 */
public enum RefreshMode {
    NORMAL,
    SELECT,
    LOAD_MORE
}
