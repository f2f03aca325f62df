package com.elnoren.mobile.app;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the soft keyboard on a view.
 */
public class InputMethodHelper {

    /**
     * Focuses the view and asks for the keyboard on it.
     */
    public static void showInput(View view) {
        // Focus comes first, since the keyboard opens only for the focused view. SHOW_IMPLICIT
        // lets the system decline.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
