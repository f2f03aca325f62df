/*
 * Fills this popup with a white list of filter names, shows it as a drop-down below an anchor and
 * passes the name of the tapped row to the listener. init must run before showAtAnchor, since the
 * content view is set only there.
 */
package com.gartetor.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Drop-down list of filter names under an anchor view; a tap hands the chosen name to the
 * listener.
 */
public class FilterPopupWindow extends PopupWindow {

    /**
     * Stays null until setOnItemSelectedListener is called; taps are ignored until then.
     */
    private OnItemSelectedListener onItemSelectedListener;

    public void init(Activity activity, final List<String> filters) {
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, filters));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemSelectedListener != null) {
                    // The position indexes the same list the adapter was built from, so the
                    // reported name matches the tapped row.
                    onItemSelectedListener.onItemSelected(filters.get(position));
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The transparent drawable below gives the popup a non-null background, which together
        // with these flags lets a touch outside dismiss it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void showAtAnchor(View anchor, int gravity) {
        // The gravity is handed to showAsDropDown, which aligns the popup against the anchor.
        showAsDropDown(anchor, 0, 0, gravity);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String filter);
    }
}
