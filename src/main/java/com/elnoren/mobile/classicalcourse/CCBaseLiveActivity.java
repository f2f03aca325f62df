/*
 * Turns sensor angles into requested screen orientations and forwards orientation and connectivity
 * changes to hooks the live and replay screens override. Subclasses set flags in orientationState.
 * The next sensor callback consumes a zoom or back flag, requests landscape or portrait, and sets
 * or clears the held state, and while that state is held the sensor angle is ignored. The
 * orientation listener and the connectivity receiver are started in onCreate and stopped in
 * onDestroy.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.elnoren.mobile.app.AppBaseActivity;

/**
 * Base of the CC live and replay screens: follows the device's pose into portrait, landscape and
 * reverse landscape (a zoom or back request of the screen wins over the sensor), and reports
 * connectivity changes.
 */
public abstract class CCBaseLiveActivity extends AppBaseActivity {

    /**
     * Requests the screens write; the live screen names them landscape/clicked/portraitClicked,
     * the replay screen orientationForced/orientationLocked/landscapeRequested.
     */
    protected static class OrientationState {
        /** Held in landscape by a request. */
        public boolean landscape;
        /**
         * Set and cleared together with landscape; while either is true, the sensor does not
         * change the orientation.
         */
        public boolean orientationForced;
        /** Zoom: go to landscape. */
        public boolean clicked;
        /**
         * Handled exactly like clicked.
         */
        public boolean orientationLocked;
        /** Back from full screen: go to portrait. */
        public boolean portraitClicked;
        /**
         * Handled exactly like portraitClicked: it leads to portrait.
         */
        public boolean landscapeRequested;
    }

    protected final OrientationState orientationState = new OrientationState();
    private OrientationEventListener orientationListener;
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // isWifi is true only while connected, and with no active network both values are
            // false.
            boolean connected = info != null && info.isConnected();
            onConnectivityChanged(connected, connected && info.getType() == ConnectivityManager.TYPE_WIFI);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int angle) {
                applyOrientation(angle);
            }
        };
        orientationListener.enable();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void applyOrientation(int angle) {
        OrientationState s = orientationState;
        // Requests are checked before the angle and reset once handled, so each takes effect once,
        // on the next callback.
        if (s.clicked || s.orientationLocked) {
            s.clicked = s.orientationLocked = false;
            s.landscape = s.orientationForced = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (s.portraitClicked || s.landscapeRequested) {
            s.portraitClicked = s.landscapeRequested = false;
            s.landscape = s.orientationForced = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (!s.landscape && !s.orientationForced) {
            // 0 to 44 or above 315 gives portrait, 226 to 314 landscape (e.g. 270), and 46 to 134
            // reverse landscape (e.g. 90). 135 to 225, the exact bounds 45, 225 and 315, and the
            // unknown value -1 leave the orientation as it is.
            if ((angle >= 0 && angle < 45) || angle > 315) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (angle > 225 && angle < 315) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (angle > 45 && angle < 135) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onPortrait();
        } else if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
            onReverseLandscape();
        } else {
            onLandscape();
        }
    }

    protected void onPortrait() {
    }

    protected void onLandscape() {
    }

    protected void onReverseLandscape() {
    }

    protected void onConnectivityChanged(boolean hasConnection, boolean isWifi) {
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate; a receiver left registered would leak the
        // activity.
        orientationListener.disable();
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }
}
