/*
 * Builds a popup with two stacked text rows, note and topic, and forwards their clicks to a single
 * OnMenuClickListener. The listener is read at click time, so it may be set before or after
 * createPopupWindow. Nothing here dismisses the window when an item is clicked, so whoever shows
 * the popup must close it.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ScreenUtil;

/**
 * The drop-down of the feed's create button: a new note (notebook) or a new topic (group).
 */
public class CreateMenuHelper {
    /**
     * May be null, in which case clicks on either item do nothing.
     */
    private OnMenuClickListener onMenuClickListener;

    /**
     * Every call builds a new, unshown window; the caller anchors and shows it.
     */
    public PopupWindow createPopupWindow(Context context) {
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        menu.addView(createItem(context, R.string.create_menu_note, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.onNoteBookClick();
                }
            }
        }));
        menu.addView(createItem(context, R.string.create_menu_topic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.onGroupClick();
                }
            }
        }));
        // Making the window focusable lets the back key close it.
        PopupWindow window = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with the outside-touchable flag, this background lets a touch outside the popup
        // dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        return window;
    }

    private TextView createItem(Context context, int textRes, View.OnClickListener listener) {
        TextView item = new TextView(context);
        // Items get 12 dp of padding at top and bottom and twice that, 24 dp, at the sides.
        int padding = ScreenUtil.dp2px(context, 12.0F);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // The platform reads this value in sp, so the text follows the user's font scale.
        item.setTextSize(15);
        item.setText(textRes);
        item.setOnClickListener(listener);
        return item;
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    /**
     * Receives the two menu choices; each click calls exactly one of these methods.
     */
    public interface OnMenuClickListener {
        void onNoteBookClick();

        void onGroupClick();
    }
}
