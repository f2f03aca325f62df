package com.elnoren.mobile.webapp.ui;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The web page fragments now showing (registered from onResume until their view goes).
 */
public class ViewerRegistry {

    private static ViewerRegistry instance;

    private final List<Fragment> viewers = new ArrayList<Fragment>();

    public static synchronized ViewerRegistry getInstance() {
        if (instance == null) {
            instance = new ViewerRegistry();
        }
        return instance;
    }

    public void register(Fragment viewer) {
        if (!viewers.contains(viewer)) {
            viewers.add(viewer);
        }
    }

    public void unregister(Fragment viewer) {
        viewers.remove(viewer);
    }
}
