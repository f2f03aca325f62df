package com.elnoren.mobile.resource.home;

import android.app.Activity;

import com.elnoren.mobile.main.NewFeatureCoverManager;

/**
 * Closes the guide cover laid over the home page once the user starts using it.
 */
public class HomeOverlayHelper {

    public static void dismiss(Activity activity) {
        // Nothing is dismissed for a missing or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            NewFeatureCoverManager.getInstance().notifyDismiss();
        }
    }
}
