/*
 * A list adapter that builds one row per person in the list it was given. Each row reads three
 * things set from outside: the selected list for the check box, the ContactInfoLoader cache for
 * the add-friend button, and the listener that receives the button's taps. getView reads them
 * every time, so a change to any of them shows once the list redraws.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.loader.ContactInfoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of people: each row shows the name, a check box in choice mode (checked for the selected
 * people) and, for someone the user does not follow yet, an add-friend button.
 */
public class ContactAdapter extends BaseAdapter {

    public interface ContactActionListener {
        void onAddFriendClick(ContactPersonInfo data, boolean isFriend);
    }

    protected final Context context;
    /**
     * Kept as given rather than copied, so the caller's later changes to the list show on the next
     * redraw.
     */
    protected final List<ContactPersonInfo> items;
    /**
     * Starts as an empty list so contains works before setSelectedItems is called.
     */
    private List<ContactPersonInfo> selectedItems = new ArrayList<>();
    private boolean choiceMode;
    private ContactInfoLoader contactInfoLoader;
    private ContactActionListener contactActionListener;

    public ContactAdapter(Context context, List<ContactPersonInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedItems(List<ContactPersonInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setContactInfoLoader(ContactInfoLoader contactInfoLoader) {
        this.contactInfoLoader = contactInfoLoader;
    }

    public void setContactActionListener(ContactActionListener listener) {
        this.contactActionListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call and convertView is not reused, so no state from an old
        // row can carry over.
        LinearLayout row = new LinearLayout(context);
        // This is 12 dp in pixels, e.g. a density of 2.0 gives 24 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        final ContactPersonInfo person = getItem(position);
        if (choiceMode) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setChecked(selectedItems.contains(person));
            // The check box only mirrors selectedItems; taps go to the row, and the selection is
            // changed elsewhere.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            row.addView(checkBox);
        }
        TextView name = new TextView(context);
        name.setText(person.getShowName(context));
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Relation bit 2: the user follows this person.
        final boolean isFriend = contactInfoLoader != null && (contactInfoLoader.getRelation(person.getPuid()) & 2) != 0;
        // All three conditions must hold, so with no loader or no listener there is no button.
        // getRelation gives 0 for people not loaded yet, so they get the button; relation 3 has
        // bit 2 and gets none, while relation 1 gets one.
        if (contactInfoLoader != null && !isFriend && contactActionListener != null) {
            Button add = new Button(context);
            add.setText(R.string.chat_add_friend);
            // Not focusable, so the row itself still receives list clicks.
            add.setFocusable(false);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isFriend is always false here, since the button exists only when it is
                    // false.
                    contactActionListener.onAddFriendClick(person, isFriend);
                }
            });
            row.addView(add);
        }
        return row;
    }
}
