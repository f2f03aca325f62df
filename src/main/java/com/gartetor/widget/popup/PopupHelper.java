package com.gartetor.widget.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a popup right under its anchor view. From Android 7.0 showAsDropDown misplaces a popup
 * whose height is MATCH_PARENT, so there the popup gets the height below the anchor itself.
 */
public class PopupHelper {

    public static void show(Activity activity, View anchor, PopupWindow popup) {
        // Only from API 24 and only for MATCH_PARENT popups; other popups are shown unchanged.
        if (Build.VERSION.SDK_INT >= 24 && popup.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // The height left under the anchor: a 1920 px screen with an anchor bottom at 300
            // gives 1620. It replaces MATCH_PARENT on the popup for later shows too.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popup.setHeight(height);
        }
        popup.showAsDropDown(anchor);
    }
}
