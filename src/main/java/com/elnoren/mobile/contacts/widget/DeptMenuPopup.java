/*
 * Builds a popup of text items for a department page: sorting always, and chat and group entries
 * only when topLevel is false. Each item dismisses the popup and then calls the matching Callback
 * method; the callback is read at click time, so it may be set after create.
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

/**
 * The department menu: sort, and inside a department also start the chat with its people or
 * open its group.
 */
public class DeptMenuPopup {
    private final boolean topLevel;
    private Callback callback;

    /** topLevel: no department is open, so only sorting is offered. */
    public DeptMenuPopup(boolean topLevel, Activity activity) {
        this.topLevel = topLevel;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public PopupWindow create(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Focusable, so the popup takes key events and back closes it.
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        addItem(activity, layout, popup, "排序", 0);
        // At top level the popup has a single item.
        if (!topLevel) {
            addItem(activity, layout, popup, "发起群聊", 1);
            addItem(activity, layout, popup, "部门小组", 2);
        }
        return popup;
    }

    private void addItem(Activity activity, LinearLayout layout, final PopupWindow popup, String text, final int action) {
        TextView item = new TextView(activity);
        // 12dp in pixels: at density 2.0, pad is 24 px, so 48 px at the sides and 24 px above and
        // below.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(pad * 2, pad, pad * 2, pad);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so it closes even with no callback set.
                popup.dismiss();
                if (callback == null) {
                    return;
                }
                if (action == 0) {
                    callback.onSortClick();
                } else if (action == 1) {
                    callback.onCreateChat();
                } else {
                    callback.onCreateGroup();
                }
            }
        });
        layout.addView(item);
    }

    public interface Callback {
        void onSortClick();

        void onCreateChat();

        void onCreateGroup();
    }
}
