package com.elnoren.mobile.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

/**
 * Screen with an input that opens the expression (emoji) and attachment panels below it. The
 * content is first laid out hidden and shown once the window has settled, so the panels do not
 * flash open while the keyboard and the layout find their sizes.
 */
public class BaseExpressionActivity extends BaseActivity2 {

    private Handler delayHandler = new Handler();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final View content = findViewById(android.R.id.content);
        // Invisible rather than gone, so the content is still measured and laid out while hidden.
        content.setVisibility(View.INVISIBLE);
        // Shown from a later message on the main looper, not within onPostCreate itself.
        delayHandler.post(new Runnable() {
            @Override
            public void run() {
                showViewsDelayed();
            }
        });
    }

    /**
     * Shows the content laid out hidden in onPostCreate. Subclasses hide or show their panels
     * around the super call.
     */
    protected void showViewsDelayed() {
        findViewById(android.R.id.content).setVisibility(View.VISIBLE);
    }
}
