package com.elnoren.mobile.app;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen that closes with a swipe from its left edge to the right, like the back key, unless
 * {@link #interceptBack()} says the screen still has something to go back through. Also shows and
 * hides the soft keyboard.
 */
public class BaseActivity2 extends AppBaseActivity {

    /**
     * -1 means no swipe is being followed.
     */
    private float swipeStartX = -1;
    private float swipeStartY;

    /**
     * True to keep the edge swipe from closing the screen.
     */
    public boolean interceptBack() {
        // By default only canGoBack decides, so a subclass can block the swipe without changing
        // canGoBack.
        return canGoBack();
    }

    /**
     * True while the screen still has something to go back through (e.g. a subfolder).
     */
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children always get the event first. The swipe is watched alongside, not in place of,
        // normal touch handling.
        boolean handled = super.dispatchTouchEvent(ev);
        // The edge is 24dp wide, e.g. 72px at density 3.
        float edge = 24 * getResources().getDisplayMetrics().density;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only a press inside the left edge starts a swipe.
            swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
            swipeStartY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
            // Example: on a 1080px-wide screen the finger must move right by more than 360px, and
            // by more than twice its vertical drift.
            float dx = ev.getX() - swipeStartX;
            float dy = Math.abs(ev.getY() - swipeStartY);
            swipeStartX = -1;
            // A swipe over a third of the width that is mostly horizontal.
            if (dx > getWindow().getDecorView().getWidth() / 3f && dx > dy * 2 && !interceptBack()) {
                onBackPressed();
                // Returning true consumes the up event once the screen is closing.
                return true;
            }
        }
        return handled;
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused, the decor view's token is used instead.
        imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
