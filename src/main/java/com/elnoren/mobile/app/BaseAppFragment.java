/*
 * While the fragment is resumed, a layout listener sits on its view. On each layout pass it
 * compares the window's visible bottom with the root view's height to judge whether the keyboard
 * is up. Subclasses override onKeyboardShow and onKeyboardHidden, which fire only when that
 * judgment flips.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Fragment that keeps its activity in {@link #activity} and watches the soft keyboard: the
 * window's visible height shrinking by more than a quarter means the keyboard is up.
 */
public class BaseAppFragment extends BaseFragment {

    protected Activity activity;
    private boolean softInputShowing;

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = getView();
            if (root == null) {
                return;
            }
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getRootView().getHeight();
            // Example: root height 2000 and visible bottom 1200 leave 800 hidden, which is more
            // than 500, so the keyboard counts as showing. A visible bottom of 1900 leaves only
            // 100 hidden. A height of 0, before layout, never counts.
            boolean showing = height > 0 && height - visible.bottom > height / 4;
            // Callbacks fire only on a change, so repeated layout passes with the keyboard up call
            // onKeyboardShow once.
            if (showing != softInputShowing) {
                softInputShowing = showing;
                if (showing) {
                    onKeyboardShow();
                } else {
                    onKeyboardHidden();
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // When the context is not an Activity, activity stays null.
            activity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Adding here and removing in onPause means there are no callbacks while paused, and
            // softInputShowing keeps its last value until the next resume.
            getView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        }
    }

    @Override
    public void onPause() {
        if (getView() != null) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        super.onPause();
    }

    public boolean isSoftInputShowing() {
        return softInputShowing;
    }

    protected void onKeyboardShow() {
    }

    protected void onKeyboardHidden() {
    }
}
