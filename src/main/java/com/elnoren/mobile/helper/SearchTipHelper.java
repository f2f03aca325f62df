package com.elnoren.mobile.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Shows how many items are selected in a small tip below an anchor view.
 */
public class SearchTipHelper {
    /**
     * One static tip shared by all callers. It stays referenced until the next call replaces or
     * removes it.
     */
    private static PopupWindow tip;

    private SearchTipHelper() {
    }

    public static void showSelectCount(Activity activity, View anchor, int count) {
        showTip(activity, anchor, count);
    }

    /** A count of 0 or less only removes the tip shown before. */
    public static void showTip(Activity activity, View anchor, int count) {
        // The old tip is always dismissed first, even when the new count shows nothing.
        if (tip != null) {
            tip.dismiss();
            tip = null;
        }
        // A finishing or null activity gets no new window.
        if (count <= 0 || activity == null || activity.isFinishing()) {
            return;
        }
        TextView text = new TextView(activity);
        text.setText(activity.getString(R.string.search_selected_count, count));
        text.setBackgroundResource(R.color.search_tip_background);
        text.setTextColor(0xffffffff);
        tip = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tip.showAsDropDown(anchor);
    }
}
