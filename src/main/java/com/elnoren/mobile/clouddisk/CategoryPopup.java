/*
 * Shows a list of categories in a popup window under an anchor view and reports taps back to the
 * caller. Each tap stores the tapped category in the adapter as its selection and passes it, with
 * the adapter itself, to the selection listener. Closing the window, by any means, is forwarded to
 * the dismiss listener. Both listeners are read only when their event fires, so they can be set
 * before or after show. Only the window from the latest show is kept, and dismiss() acts on that
 * one.
 */
package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The category drop-down under the cloud disk title bar (all, images, music, video, documents,
 * other). The chosen category is marked and reported by name.
 */
public class CategoryPopup {
    /**
     * The window from the most recent show; it stays null until show is first called, which is why
     * dismiss checks it.
     */
    private PopupWindow popupWindow;
    /**
     * Read at tap time, so a listener set after show still receives later taps; when null, a tap
     * only updates the adapter's selection.
     */
    private OnCategorySelectedListener selectedListener;
    private OnDismissListener dismissListener;

    /** The categories are the same for every cloud type. */
    public CategoryPopup(int cloudType) {
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Shows categories below anchor, with selected (may be "") marked. */
    public void show(Activity activity, View anchor, ArrayList<String> categories, String selected) {
        // Final so the click listener below can write the tapped category into this same adapter.
        final CategoryAdapter adapter = new CategoryAdapter(categories, selected);
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one-to-one onto the list, so tapping the third row (position 2) selects
                // categories.get(2). The tap does not close the popup by itself.
                adapter.selected = adapter.categories.get(position);
                if (selectedListener != null) {
                    selectedListener.onCategorySelected(adapter.selected, adapter);
                }
            }
        });
        // The width fills the parent, the height wraps the rows, and the last argument makes the
        // window focusable.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // Runs whether the window closes through dismiss() or through a touch outside it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Does nothing before the first show.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /** The category rows; the selected one is shown in blue. */
    public static class CategoryAdapter extends BaseAdapter {
        private final List<String> categories;
        private String selected;

        /**
         * Keeps the caller's list itself rather than a copy, so row positions stay aligned with
         * the list that onItemClick reads.
         */
        CategoryAdapter(List<String> categories, String selected) {
            this.categories = categories;
            this.selected = selected;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when it is a TextView; otherwise it builds a new one.
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            // Converts 12 dp to pixels, so a density of 2.0 gives 24 px of padding on every side.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            String category = categories.get(position);
            textView.setText(category);
            // Only a row whose text equals the selection is coloured; with "" as the selection, no
            // ordinary category matches.
            textView.setTextColor(category.equals(selected) ? 0xFF0099FF : 0xFF333333);
            return textView;
        }
    }

    /**
     * Receives the adapter along with the name, so the receiver can work with the same selection
     * state.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(String category, CategoryAdapter selection);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
