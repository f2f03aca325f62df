package com.elnoren.mobile.common;

import android.content.Context;

/**
 * Base of the app's managers: keeps the context they were created with.
 */
public class BaseManager {

    /**
     * The context exactly as passed in; it is not swapped for the application context.
     */
    protected Context context;

    public BaseManager(Context context) {
        this.context = context;
    }
}
