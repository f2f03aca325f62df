/*
 * Fills the inherited NoteListTitleBar menu when the bar is built. Five fixed feed types come
 * first, followed by one type-3 entry for each friend group that ContactManager holds at that
 * moment. The list is built only in the constructors, so friend groups added later appear only in
 * a newly created bar.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.note.NoteGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The title bar of the notes feed: its menu offers the feed types (1 groups, 12 newest, 21 my
 * notes, 10 picked notes, 13 picked groups) and then the user's friend groups (type 3).
 */
public class DynamicListTitleBar extends NoteListTitleBar {

    public DynamicListTitleBar(Context context) {
        super(context);
        // Both constructors load the list, so the menu is filled however the bar is created.
        loadNoteGroups(context);
    }

    public DynamicListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadNoteGroups(context);
    }

    private void loadNoteGroups(Context context) {
        List<NoteGroup> groups = new ArrayList<NoteGroup>();
        // The arguments are (type, id, name). The fixed feed types carry an empty id.
        groups.add(new NoteGroup(1, "", context.getString(R.string.dynamic_type_groups)));
        groups.add(new NoteGroup(12, "", context.getString(R.string.dynamic_type_newest)));
        groups.add(new NoteGroup(21, "", context.getString(R.string.dynamic_type_my_notes)));
        groups.add(new NoteGroup(10, "", context.getString(R.string.dynamic_type_pick_notes)));
        groups.add(new NoteGroup(13, "", context.getString(R.string.dynamic_type_pick_groups)));
        for (PersonGroup group : ContactManager.getInstance(context).getPersonGroups()) {
            // The group's id is stored as a string; for example, group 42 becomes an entry of type
            // 3 with id "42".
            groups.add(new NoteGroup(3, "" + group.getId(), group.getName()));
        }
        // The list is handed over in order, fixed types first, then friend groups in
        // ContactManager's order.
        setNoteGroups(groups);
    }
}
