/*
 * Builds a PopupWindow around a plain list of the given strings. setData must run before
 * showAtLocation, which uses the window setData creates, and calling setData again replaces that
 * window. The listener is read when an item is tapped, so it may be set before or after setData.
 */
package com.elnoren.mobile.widget;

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
 * A menu of text choices shown as a popup (e.g. at the bottom of the screen); a tap reports the
 * chosen text and closes it.
 */
public class PopupMenuDialog {

    private PopupWindow popupWindow;
    private PopupMenuListener listener;

    public void setData(Context context, final List<String> items) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the listener runs, and the chosen text is looked up
                // by the tapped position in the list passed to setData.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemSelected(items.get(position));
                }
            }
        });
        // The window is full-width, as high as its content, and focusable.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    public void setPopupMenuListener(PopupMenuListener listener) {
        this.listener = listener;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public interface PopupMenuListener {
        void onItemSelected(String item);
    }
}
