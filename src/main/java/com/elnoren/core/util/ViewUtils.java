package com.elnoren.core.util;

import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /** The view with the given id under root, cast to what the caller expects. */
    public static <T extends View> T findView(View root, int id) {
        // Unchecked cast: a wrong T fails with ClassCastException where the caller uses the
        // result.
        return (T) root.findViewById(id);
    }
}
