package com.elnoren.mobile.app;

import androidx.fragment.app.Fragment;

/**
 * A screen that stacks fragments one above another; back removes the top one.
 */
public interface FragmentContainer {

    /**
     * Puts the fragment on top of the stack, sliding it in when animate is true.
     */
    void addFragment(Fragment fragment, boolean animate);

    /**
     * True while a fragment above the first one is showing.
     */
    boolean canGoBack();
}
