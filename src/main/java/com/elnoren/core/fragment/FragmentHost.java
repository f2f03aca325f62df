package com.elnoren.core.fragment;

import androidx.fragment.app.Fragment;

/**
 * A screen that can show a fragment handed to it.
 */
public interface FragmentHost {

    /**
     * The host decides how the fragment is placed and whether it replaces the current one.
     */
    void showFragment(Fragment fragment);
}
