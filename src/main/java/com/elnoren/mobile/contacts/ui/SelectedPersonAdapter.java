/*
 * Shows the names of the picked people by reading the selection's person list on every call, so it
 * never keeps a copy. Rows are plain centred single-line text views made in code and reused.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;

/**
 * The names of the people picked so far, read live from the selection.
 */
public class SelectedPersonAdapter extends BaseAdapter {

    private final Context context;
    private final SelPersonInfo selection;

    public SelectedPersonAdapter(Context context, SelPersonInfo selection) {
        this.context = context;
        this.selection = selection;
    }

    /**
     * Live size: after the selection changes, notifyDataSetChanged is enough to redraw.
     */
    @Override
    public int getCount() {
        return selection.list_person.size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return selection.list_person.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always TextViews made below, so the cast holds.
        TextView nameView = (TextView) convertView;
        if (nameView == null) {
            nameView = new TextView(context);
            nameView.setGravity(Gravity.CENTER);
            nameView.setSingleLine(true);
            // setPadding takes pixels, so this is 8 px on every screen density.
            nameView.setPadding(8, 8, 8, 8);
        }
        nameView.setText(getItem(position).getName());
        return nameView;
    }
}
