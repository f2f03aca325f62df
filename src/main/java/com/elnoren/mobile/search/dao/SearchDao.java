/*
 * Holds one SearchDao for the whole process, created on the first getInstance call.
 */
package com.elnoren.mobile.search.dao;

import android.content.Context;

/**
 * The search history store, one per application.
 */
public class SearchDao {
    private static SearchDao instance;
    private final Context context;

    private SearchDao(Context context) {
        // Only the application context is kept, so the static instance holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot each create an instance; the context passed after the
     * first call is ignored.
     */
    public static synchronized SearchDao getInstance(Context context) {
        if (instance == null) {
            instance = new SearchDao(context);
        }
        return instance;
    }
}
