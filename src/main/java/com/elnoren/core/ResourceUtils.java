package com.elnoren.core;

import android.content.Context;

/**
 * Looks up the app's resource ids by type and name; 0 when there is no such resource.
 */
public class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }
}
