/*
 * Builds a popup of two centred text entries from string resources and sends each tap to the
 * matching method of OnMenuClickListener. The listener is read at tap time, so it may be set
 * before or after createPopup. With no listener set, taps do nothing.
 */
package com.elnoren.mobile.note.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.mobile.R;

/**
 * The bottom menu of the note editor with two entries, reported to the listener.
 */
public class NoteMenuPopup {

    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onFirstItemClick();

        void onSecondItemClick();
    }

    public void setListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public PopupWindow createPopup(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(createItem(activity, R.string.note_menu_first, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFirstItemClick();
                }
            }
        }));
        layout.addView(createItem(activity, R.string.note_menu_second, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSecondItemClick();
                }
            }
        }));
        // The popup is full width, as tall as its entries, and focusable. Its transparent
        // background drawable and outside touch let a tap outside it or the back key close it.
        PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        return popup;
    }

    private TextView createItem(Activity activity, int textId, View.OnClickListener clickListener) {
        TextView item = new TextView(activity);
        item.setText(textId);
        item.setGravity(Gravity.CENTER);
        // Converts 14 dp to pixels. At density 2.0 this gives 28 px on each side.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(clickListener);
        return item;
    }
}
