package com.elnoren.mobile.search;

/**
 * A fragment that shows the results of a search screen (BaseGroupSearchActivity). The screen
 * hands it each keyword and listens to it through a SearchCallback.
 */
public interface SearchFragment {

    /**
     * The keyword changed. Implementers override this or onSearchKeywordChanged (ContactsListFragment's
     * name), and setSearchListener or setSearchCallback.
     */
    default void setKeyword(String keyword) {
        // setKeyword and onSearchKeywordChanged call each other; an implementer overriding neither
        // recurses until the stack overflows.
        onSearchKeywordChanged(keyword);
    }

    default void onSearchKeywordChanged(String keyword) {
        setKeyword(keyword);
    }

    /**
     * Same pairing as the keyword methods: override one of setSearchListener and
     * setSearchCallback. setSearchHost goes through this pair too.
     */
    default void setSearchListener(SearchCallback listener) {
        setSearchCallback(listener);
    }

    default void setSearchCallback(SearchCallback listener) {
        setSearchListener(listener);
    }

    default void setSearchHost(SearchCallback host) { setSearchListener(host); }

    /**
     * The user left the search.
     */
    default void onSearchCancel() {
    }

    /**
     * The user confirmed the items chosen in choose mode.
     */
    default void onSearchClick() {
        // By default, confirming hands the selection back through returnSelection, which does
        // nothing unless overridden.
        returnSelection();
    }

    /**
     * Hands the chosen items back (MicroCourseListFragment's name for onSearchClick).
     */
    default void returnSelection() {
    }
}
