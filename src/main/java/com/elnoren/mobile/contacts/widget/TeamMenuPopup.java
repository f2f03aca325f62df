/*
 * Builds a focusable, wrap-content popup of text rows, each tagged with an action code from 0 to
 * 3. A tap on a row dismisses the popup and then calls the matching callback method. The
 * create-department row (code 0) is added only when isOwner is true, so other users see three
 * rows.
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
 * The organization menu under the title bar's right button: create a department (owner only),
 * add members, show the QR code, and sort.
 */
public class TeamMenuPopup {
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Each call builds a new window and new rows; the callback is read at click time, so it can be
     * set before or after create.
     */
    public PopupWindow create(Activity activity, boolean isOwner) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (isOwner) {
            addItem(activity, layout, popup, "新建部门", 0);
        }
        addItem(activity, layout, popup, "添加成员", 1);
        addItem(activity, layout, popup, "二维码", 2);
        addItem(activity, layout, popup, "排序", 3);
        return popup;
    }

    /**
     * Code 0 creates a department, 1 adds members and 2 shows the QR code; any other code, here 3,
     * goes to onSortClick.
     */
    private void addItem(Activity activity, LinearLayout layout, final PopupWindow popup, String text, final int action) {
        TextView item = new TextView(activity);
        // 12 dp converted to pixels: at density 2 that is 24 px top and bottom and 48 px left and
        // right.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(pad * 2, pad, pad * 2, pad);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Without a callback, a tap only closes the menu.
                if (callback == null) {
                    return;
                }
                if (action == 0) {
                    callback.onCreateDept();
                } else if (action == 1) {
                    callback.onAddMember();
                } else if (action == 2) {
                    callback.onShowQrCode();
                } else {
                    callback.onSortClick();
                }
            }
        });
        layout.addView(item);
    }

    public interface Callback {
        void onCreateDept();

        void onAddMember();

        void onShowQrCode();

        void onSortClick();
    }
}
