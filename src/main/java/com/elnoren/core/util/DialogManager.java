/*
 * Process-wide registry of open Dialog and PopupWindow objects, held through WeakReference so that
 * registering never keeps a window alive. Every public add and register method ends in the
 * synchronized track, which first prunes entries that were collected or are no longer showing and
 * then appends the new one.
 */
package com.elnoren.core.util;

import android.app.Dialog;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps track of the dialogs and popup windows the app has open. Entries are weak, and the
 * ones no longer showing are dropped on each registration.
 */
public class DialogManager {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static DialogManager instance;

    private final List<WeakReference<Object>> windows = new ArrayList<>();

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void add(Dialog dialog) {
        register(dialog);
    }

    public void addDialog(Dialog dialog) {
        register(dialog);
    }

    public void addPopup(PopupWindow popupWindow) {
        register(popupWindow);
    }

    public void register(Dialog dialog) {
        track(dialog);
    }

    public void register(PopupWindow popupWindow) {
        track(popupWindow);
    }

    private synchronized void track(Object window) {
        Iterator<WeakReference<Object>> it = windows.iterator();
        while (it.hasNext()) {
            Object w = it.next().get();
            // The showing check runs only at registration time, so a window closed afterwards
            // stays listed until the next call.
            if (w == null || (w instanceof Dialog && !((Dialog) w).isShowing())
                    || (w instanceof PopupWindow && !((PopupWindow) w).isShowing())) {
                it.remove();
            }
        }
        windows.add(new WeakReference<>(window));
    }
}
