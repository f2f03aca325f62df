/*
 * Binds a list of shared notebooks and notes to a ListView with two row types. ShareNoteBook items
 * become read-only ShareNoteBookView rows with the share-more control hidden. Every other item is
 * cast to NoteInfo and shown in a ShareNoteItemView that carries the fromNoteBook flag and the
 * content listener. setItems keeps the caller's list by reference and does not notify.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.widget.ShareNoteBookView;
import com.elnoren.mobile.note.widget.ShareNoteItemView;

import java.util.List;

public class ShareNoteListAdapter extends BaseAdapter {
    private String currentUid;
    private List<Parcelable> items;
    private ContentItemListener contentItemListener;
    private boolean fromNoteBook = false;

    public ShareNoteListAdapter(Context context) {
        currentUid = ApiUrls.getUid(context);
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public Parcelable getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == ViewType.NOTE_BOOK.ordinal()) {
            // Only null is checked. ListView passes back only views of the same type id, so a
            // recycled view here already has the right class.
            if (convertView == null) {
                convertView = new ShareNoteBookView(parent.getContext());
            }
            ShareNoteBookView noteBookView = (ShareNoteBookView) convertView;
            // Hidden on every bind, because a recycled row may come back in any state.
            noteBookView.viewShareMore.setVisibility(View.GONE);
            ShareNoteBook book = (ShareNoteBook) getItemAt(position);
            noteBookView.setNoteBook(book);
            noteBookView.setEditable(false);
        } else {
            if (convertView == null) {
                convertView = new ShareNoteItemView(parent.getContext());
            }
            ShareNoteItemView noteItemView = (ShareNoteItemView) convertView;
            // The flag and listener are set on each bind, so a recycled row takes on the adapter's
            // current values.
            noteItemView.setFromNoteBook(fromNoteBook);
            noteItemView.setNoteInfo((NoteInfo) getItemAt(position));
            noteItemView.setContentItemListener(contentItemListener);
        }
        return convertView;
    }


    public void setContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a ShareNoteBook is given the note row type.
        if (getItemAt(position) instanceof ShareNoteBook) {
            return ViewType.NOTE_BOOK.ordinal();
        }
        return ViewType.NOTE_INFO.ordinal();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it shifts when the list changes.
        return position;
    }

    private enum ViewType {
        NOTE_BOOK,
        NOTE_INFO
    }
}
