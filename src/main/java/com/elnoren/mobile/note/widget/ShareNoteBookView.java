package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ShareNoteBook;

/**
 * A shared notebook row: its name and, when the list allows it, the "share more" control.
 */
public class ShareNoteBookView extends LinearLayout {
    /**
     * Public so callers can set its click listener. setEditable only enables or disables it.
     */
    public TextView viewShareMore;
    private final TextView nameView;

    public ShareNoteBookView(Context context) {
        super(context);
        inflate(context, R.layout.item_share_notebook, this);
        nameView = (TextView) findViewById(R.id.tvName);
        viewShareMore = (TextView) findViewById(R.id.tvMore);
    }

    public void setNoteBook(ShareNoteBook noteBook) {
        nameView.setText(noteBook.getName());
    }

    /** An editable row offers "share more"; a read-only one does not. */
    public void setEditable(boolean editable) {
        // The control is disabled, not hidden, so the row keeps its layout.
        viewShareMore.setEnabled(editable);
    }
}
