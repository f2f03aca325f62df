package com.elnoren.mobile.webapp.ui;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The live web page fragments (registered from onResume until their view goes), the one resumed
 * last at the end: it is the one the user sees.
 */
public class ViewerRegistry {

    /**
     * Created lazily under the class lock; register, isShown and unregister take no lock.
     */
    private static ViewerRegistry instance;

    private final List<Fragment> viewers = new ArrayList<Fragment>();

    public static synchronized ViewerRegistry getInstance() {
        if (instance == null) {
            instance = new ViewerRegistry();
        }
        return instance;
    }

    public void register(Fragment viewer) {
        // Removed first, so a fragment resumed again moves to the end and is listed only once.
        viewers.remove(viewer);
        viewers.add(viewer);
    }

    public boolean isShown(Fragment viewer) {
        // False on an empty list; fragments are compared by identity.
        return !viewers.isEmpty() && viewers.get(viewers.size() - 1) == viewer;
    }

    public void unregister(Fragment viewer) {
        viewers.remove(viewer);
    }
}
