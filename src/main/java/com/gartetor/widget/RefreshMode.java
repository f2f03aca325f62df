package com.gartetor.widget;

/**
 * How a pull-to-refresh list reacts to a pull: NORMAL refreshes, SELECT (while picking items)
 * does not, so a pull cannot reset the picks.
 */
public enum RefreshMode {
    NORMAL,
    SELECT
}
