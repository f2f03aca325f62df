package com.elnoren.mobile.group.module;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts header views above the rows of another adapter; headers can be added and removed while the
 * list shows. Changes of the wrapped adapter pass through.
 */
public class HeaderAdapterWrapper extends BaseAdapter {

    private final BaseAdapter adapter;
    private final List<View> headers = new ArrayList<View>();

    public HeaderAdapterWrapper(BaseAdapter adapter) {
        this.adapter = adapter;
        // Forwards the wrapped adapter's changes so that the list redraws its rows.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        // Removing a view that was never added still notifies.
        headers.remove(view);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Headers come first: with 2 headers, position 5 is row 3 of the wrapped adapter.
        return headers.size() + adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position < headers.size() ? null : adapter.getItem(position - headers.size());
    }

    @Override
    public long getItemId(int position) {
        return position < headers.size() ? -1 : adapter.getItemId(position - headers.size());
    }

    @Override
    public int getViewTypeCount() {
        // Headers need no view type of their own, because they use IGNORE_ITEM_VIEW_TYPE.
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are never recycled.
        return position < headers.size() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headers.size());
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be clicked.
        return position >= headers.size() && adapter.isEnabled(position - headers.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < headers.size()) {
            return headers.get(position);
        }
        // convertView here only comes from wrapped rows, because header views are never handed to
        // the recycler.
        return adapter.getView(position - headers.size(), convertView, parent);
    }
}
