/*
 * Wraps a fixed-width PopupWindow holding a list of strings and reports the text of the tapped row
 * to one listener. setItems creates both the list view and the window, so it must run before
 * setBackground, show or dismiss, which use them directly.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down menu of text items shown under an anchor view; a tap reports the item's text.
 */
public class ListPopup {
    private PopupWindow popupWindow;
    private ListView listView;
    private List<String> items;
    private OnItemClickListener listener;

    public void setItems(Context context, List<String> items) {
        // Kept so the click handler reads from the same list the adapter shows.
        this.items = items;
        listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(ListPopup.this.items.get(position));
                }
            }
        });
        // The menu is 160 dp wide in pixels; at density 3.0 that is 480 px.
        int width = (int) (160 * context.getResources().getDisplayMetrics().density);
        // The last argument makes the window focusable, so with the transparent background below a
        // touch outside closes it.
        popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void setBackground(Context context, int resId) {
        listView.setBackgroundResource(resId);
    }

    /** Shows the items below anchor; gravity Gravity.RIGHT aligns the menu's right edge with it. */
    public void show(View anchor, int gravity) {
        // With right gravity the menu shifts by anchor width minus menu width: a 300 px anchor and
        // 480 px menu give -180, lining up both right edges; other gravities keep left edges
        // together.
        int xoff = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT
                ? anchor.getWidth() - popupWindow.getWidth() : 0;
        popupWindow.showAsDropDown(anchor, xoff, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String itemName);
    }
}
