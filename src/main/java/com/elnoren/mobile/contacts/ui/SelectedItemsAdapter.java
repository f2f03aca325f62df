/*
 * Shows the picked groups, departments and people of one SelPersonInfo as a single list, built
 * fresh from its three lists on every call. Each row's remove button only reports the item to the
 * registered listener; the adapter never changes the selection itself, and the rows follow a
 * change only after notifyDataSetChanged.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.group.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups, departments and people picked so far, one row each with a button that removes it.
 */
public class SelectedItemsAdapter extends BaseAdapter {

    private final Context context;
    private final SelPersonInfo selection;
    private SelectedItemsListener listener;

    public SelectedItemsAdapter(Context context, SelPersonInfo selection) {
        this.context = context;
        this.selection = selection;
    }

    public void setOnItemRemovedListener(SelectedItemsListener listener) {
        this.listener = listener;
    }

    /**
     * Order is all groups, then departments, then people; with 1 group, 2 departments and 3
     * people, position 3 is the second department.
     */
    private List<Object> items() {
        List<Object> items = new ArrayList<>();
        items.addAll(selection.list_group);
        items.addAll(selection.list_dept);
        items.addAll(selection.list_person);
        return items;
    }

    /**
     * Rebuilt on each call, so the count always matches the selection's current lists.
     */
    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selected_item, parent, false);
        }
        // The item is final so the click listener below removes the item this row showed when it
        // was bound.
        final Object item = getItem(position);
        String name;
        if (item instanceof Group) {
            name = ((Group) item).getName();
        } else if (item instanceof ContactsDepartmentInfo) {
            name = ((ContactsDepartmentInfo) item).getName();
        } else {
            name = ((ContactPersonInfo) item).getShowName();
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(name);
        convertView.findViewById(R.id.tvRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the remove button does nothing.
                if (listener != null) {
                    listener.onItemRemoved(item);
                }
            }
        });
        return convertView;
    }

    public interface SelectedItemsListener {
        void onItemRemoved(Object item);
    }
}
