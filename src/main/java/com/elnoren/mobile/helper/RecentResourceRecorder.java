package com.elnoren.mobile.helper;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;

/**
 * Told of the resources a user opened lately (courses, subjects, web links...). The recent list
 * that would show them is not in this checkout, so nothing is kept.
 */
public class RecentResourceRecorder {

    /**
     * One shared instance.
     */
    private static final RecentResourceRecorder INSTANCE = new RecentResourceRecorder();

    public static RecentResourceRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * The arguments are ignored; a call has no effect and keeps no reference.
     */
    public void record(Context context, Resource res) {
    }
}
