package com.elnoren.mobile.search;

/**
 * What a SearchFragment tells the search screen that hosts it.
 */
public interface SearchCallback {

    /**
     * The number of chosen items changed (choose mode).
     */
    void onSearchItemSelected(int count);

    /**
     * Both defaults forward to onSearchItemSelected, so implementers override just that one.
     */
    default void onSelectCountChanged(int count) {
        onSearchItemSelected(count);
    }

    default void setSelectCount(int count) {
        onSearchItemSelected(count);
    }

    /**
     * The results changed, e.g. an item was removed.
     */
    void onRefresh();

    /**
     * A result was opened.
     */
    void onResultClicked();
}
