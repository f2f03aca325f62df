package com.elnoren.mobile.fanya.ui;

import androidx.fragment.app.Fragment;

/**
 * Homework list; {@link #cachedCount} is the last count shown, reset on logout.
 */
public class HomeworkListFragment extends Fragment {

    /**
     * Static, so every instance shares it and it lasts as long as the process.
     */
    public static int cachedCount;
}
