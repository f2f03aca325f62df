/*
 * Builds a focusable, full-width popup with one tappable row for each entry of
 * ContactMenuItemIds.TITLES; the row whose index equals the sort type given at construction is
 * tinted blue. Choosing a row dismisses the popup and then reports that row's index to the
 * callback, if one is set. Tapping the dimmed area outside the rows only dismisses it.
 */
package com.elnoren.mobile.contacts.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.contacts.ContactMenuItemIds;

/**
 * The sort choices (letters, then the flower metrics of ContactMenuItemIds.TITLES), the current
 * one in blue.
 */
public class SortMenuPopup {
    /**
     * Index into ContactMenuItemIds.TITLES; a value outside that range highlights no row.
     */
    private final int sortType;
    private Callback callback;

    public SortMenuPopup(int sortType) {
        this.sortType = sortType;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** A full-width window of the given height; the space below the choices dims the list. */
    public PopupWindow create(Activity activity, int height) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Semi-transparent black, so the list shows through the part of the window that the rows
        // don't cover.
        layout.setBackgroundColor(0x80000000);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popup.setBackgroundDrawable(new ColorDrawable(0x80000000));
        // The rows have their own click listeners, so this fires only for taps on the empty space
        // below them.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < ContactMenuItemIds.TITLES.length; i++) {
            // A copy of the loop index that the listener can capture, so row i reports i.
            final int type = i;
            TextView item = new TextView(activity);
            item.setBackgroundColor(Color.WHITE);
            item.setPadding(pad * 2, pad, pad * 2, pad);
            item.setText(ContactMenuItemIds.TITLES[i]);
            item.setTextColor(i == sortType ? 0xFF0099FF : Color.DKGRAY);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the callback runs, so it is already gone if
                    // the callback opens another screen or popup.
                    popup.dismiss();
                    if (callback != null) {
                        callback.onSortSelected(type);
                    }
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return popup;
    }

    public interface Callback {
        void onSortSelected(int type);
    }
}
