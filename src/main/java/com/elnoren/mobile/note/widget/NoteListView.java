package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the note editor: title header, the text and image rows, attachment footer.
 */
public class NoteListView extends ListView {

    public NoteListView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one the layout inflater calls when this view is declared
     * in XML.
     */
    public NoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
