package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.note.NoteItemListener;
import com.elnoren.mobile.note.widget.ShareNoteItemView;

/**
 * The shared-note list of ShareNoteFragment: ShareNoteListAdapter's rows, whose praise, reply,
 * forward, notebook and more buttons report to the NoteItemListener.
 */
public class ShareNoteAdapter extends ShareNoteListAdapter {
    private NoteItemListener itemListener;

    public ShareNoteAdapter(Activity activity) {
        super(activity);
    }

    public void setItemListener(NoteItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Rows are reused, so the listener is set on every bind. A listener set later reaches a
        // row only when it is bound again, and rows of other types are left as they are.
        if (view instanceof ShareNoteItemView) {
            ((ShareNoteItemView) view).setNoteItemListener(itemListener);
        }
        return view;
    }
}
