package com.elnoren.mobile.main.Model;

/**
 * EventBus event posted when the user taps the tab that is already showing: the page on that tab
 * scrolls back to its top.
 */
public class BackTopEvent {

    private final int tabIndex;

    /**
     * The index is Tab.index from MainTabActivity (0, 1, 2 or 4), not the tab's position in the
     * bar.
     */
    public BackTopEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * getTab and getType return the same value as getTabIndex.
     */
    public int getTab() {
        return tabIndex;
    }

    public int getType() {
        return tabIndex;
    }
}
