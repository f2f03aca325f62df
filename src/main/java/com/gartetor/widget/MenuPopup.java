/*
 * Builds a focusable popup holding a white, fixed-width list of strings and reports the tapped
 * string to one listener. create must run before showAtGravity, because the window only exists
 * after it. The listener is read at tap time, so it can be set before or after create.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup list of text actions shown beside a view; a tap reports the chosen text.
 */
public class MenuPopup {

    private PopupWindow popupWindow;
    private OnMenuItemClickListener listener;

    /**
     * Each call builds a new list and window and replaces the earlier ones. The tapped position
     * indexes items directly, the same list the adapter shows. The width is 160dp, e.g. 320px at
     * density 2.
     */
    public void create(Context context, final List<String> items) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(items.get(position));
                }
            }
        });
        int width = (int) (160 * context.getResources().getDisplayMetrics().density);
        popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    public void showAtGravity(View anchor, int gravity) {
        // The y offset is the anchor's height, counted from the edge the gravity picks.
        popupWindow.showAtLocation(anchor, gravity, 0, anchor.getHeight());
    }

    public void dismiss() {
        // Does nothing before create or while the popup is not showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemClickListener {
        void onItemClick(String action);
    }
}
