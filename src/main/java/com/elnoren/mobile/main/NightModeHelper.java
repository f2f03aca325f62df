/*
 * Switches the app's appearance between day and night in two ways. Per activity, an instance
 * attached to an activity adds or removes a translucent view over that activity's window through
 * WindowManager. Process-wide, static state holds the current mode, notifies registered
 * SkinChangeListeners when the mode changes, and maps a resource id to a night variant of the same
 * type whose name ends in "_n". The night ids it finds are cached by type and name.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.gartetor.AppConstants;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NightModeHelper {
    public static final int MODE_DAY = 0;
    public static final int MODE_NIGHT = 1;
    public static final String APP_SKIN_KEY = "appSkin";
    /**
     * Set by attach; showOverlay uses both it and windowManager, so attach must run before
     * setNightOverlay.
     */
    private Activity activity;
    private View overlayView = null;
    /**
     * Guards showOverlay so repeated night calls add only one view.
     */
    private boolean overlayShown;
    protected WindowManager windowManager;

    /**
     * Starts at 0, which is MODE_DAY.
     */
    private static int currentMode;
    private static List<SkinChangeListener> skinChangeListeners = new LinkedList<SkinChangeListener>();
    private static final String RESOURCE_SUFFIX = "_n";
    /**
     * Outer key is the resource type (such as "color"); inner key is the suffixed entry name; the
     * value is the resolved night id.
     */
    private static HashMap<String, HashMap<String, Integer>> resourceIdCache = new HashMap<String, HashMap<String, Integer>>();

    public static NightModeHelper newInstance() {
        return new NightModeHelper();
    }

    /**
     * Returns this so creation and attaching can be chained.
     */
    public NightModeHelper attach(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return this;
    }

    public void setNightOverlay(int mode) {
        if (mode == MODE_DAY) {
            hideOverlay();
        } else {
            showOverlay();
        }

    }

    protected void showOverlay() {
        if (overlayShown) {
            return;
        }
        // The not-touchable and not-focusable flags let taps and key focus reach the activity
        // underneath while the tinted view is showing.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        params.y = 10;

        // The overlay view is created against the attached activity and filled with the
        // night_float_color resource.
        overlayView = new View(activity);
        overlayView.setBackgroundResource(R.color.night_float_color);
        windowManager.addView(overlayView, params);
        overlayShown = true;
    }

    protected void hideOverlay() {
        // Does nothing when no overlay has been added, so day mode can be applied repeatedly.
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
            overlayShown = false;
        }
    }

    public static void setMode(int mode) {
        // Acts only on a real change, so setting the current mode again neither writes
        // DISPLAY_MODE nor notifies.
        if (currentMode != mode) {
            currentMode = mode;
            // DISPLAY_MODE uses the opposite encoding to MODE_*: day stores 1 and night stores 0.
            AppConstants.DISPLAY_MODE = mode == MODE_DAY ? 1 : 0;
            if (skinChangeListeners.size() > 0) {
                for (SkinChangeListener skinChangeListener : skinChangeListeners) {
                    skinChangeListener.onSkinChanged();
                }
            }
        }
    }

    public static int getSkinResourceId(Context context, int resourceId) {
        return resolveSkinResourceId(context, resourceId, getMode());
    }

    public static int resolveSkinResourceId(Context context, int resourceId, int mode) {
        // Day mode uses the resource as given, with no lookup.
        if (mode == MODE_DAY) {
            return resourceId;
        }
        // For example, a color named "bg_main" leads to a lookup of "bg_main_n" of type "color" in
        // the app package.
        String resourceName = context.getResources().getResourceEntryName(resourceId);
        String resourceType = context.getResources().getResourceTypeName(resourceId);

        HashMap<String, Integer> resourceNames = resourceIdCache.get(resourceType);
        // A new inner map enters the cache only once a night variant has been found.
        if (resourceNames == null) {
            resourceNames = new HashMap<String, Integer>();
        }
        Integer newResourceId = resourceNames.get(resourceName + RESOURCE_SUFFIX);
        // A cached hit returns without calling getIdentifier.
        if (newResourceId != null && newResourceId != 0) {
            return newResourceId;
        }

        try {
            newResourceId = context.getResources()
                    .getIdentifier(
                            resourceName + RESOURCE_SUFFIX, resourceType,
                            context.getPackageName());
            // 没有夜间资源时使用原资源
            if (newResourceId == 0) {
                return resourceId;
            }
            // Only found ids are cached, so a resource without a night variant is looked up again
            // on every call.
            resourceNames.put(resourceName + RESOURCE_SUFFIX, newResourceId);
            resourceIdCache.put(resourceType, resourceNames);
            return newResourceId;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return resourceId;
    }

    public static int getSkinColor(Context context, int resid) {
        return context.getResources().getColor(
                NightModeHelper.getSkinResourceId(context, resid));
    }

    /**
     * Resolves against a given mode rather than the current one, so a color for the other mode can
     * be fetched before switching.
     */
    public static int getSkinColorForMode(Context context, int resid, int newMode) {
        return context.getResources().getColor(
                NightModeHelper.resolveSkinResourceId(context, resid, newMode));
    }

    public interface SkinChangeListener {
        void onSkinChanged();
    }

    public static void addSkinChangeListener(SkinChangeListener listener) {
        // A listener that is already registered (by equals) is not added twice, so each one gets a
        // single callback per change.
        if (!skinChangeListeners.contains(listener)) {
            skinChangeListeners.add(listener);
        }
    }

    public static void removeSkinChangeListener(SkinChangeListener listener) {
        if (skinChangeListeners.contains(listener)) {
            skinChangeListeners.remove(listener);
        }
    }

    public static int getMode() {
        return currentMode;
    }
}
