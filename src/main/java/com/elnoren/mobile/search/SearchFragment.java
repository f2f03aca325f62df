package com.elnoren.mobile.search;

/**
 * A fragment that shows the results of a search screen (BaseGroupSearchActivity). The screen
 * hands it each keyword and listens to it through a SearchCallback.
 */
public interface SearchFragment {

    void setKeyword(String keyword);

    void setSearchListener(SearchCallback listener);

    /**
     * The user left the search.
     */
    default void onSearchCancel() {
    }

    /**
     * The user confirmed the items chosen in choose mode.
     */
    default void onSearchClick() {
    }
}
