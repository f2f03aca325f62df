/*
 * Backs a list of notebooks, one row per entry in the given list, using the platform's checked-row
 * layout. Each row shows the notebook's name, and its check mark reflects the cid last passed to
 * setCurNoteBookCid. That value is read on every bind, so rows drawn before a change keep their
 * old check state until the list redraws.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elnoren.mobile.note.NoteBook;

import java.util.List;

/**
 * The folder rows of SelectFolderActivity: one name per notebook, the current folder checked
 * (an empty cid and a null current cid both mean the root).
 */
public class SelectFolderAdapter extends BaseAdapter {

    private final Context context;
    private final List<NoteBook> noteBooks;
    /**
     * Null until setCurNoteBookCid is called; null counts as the root.
     */
    private String curNoteBookCid;

    public SelectFolderAdapter(Context context, List<NoteBook> noteBooks) {
        this.context = context;
        this.noteBooks = noteBooks;
    }

    public void setCurNoteBookCid(String curNoteBookCid) {
        this.curNoteBookCid = curNoteBookCid;
    }

    @Override
    public int getCount() {
        return noteBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return noteBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false);
        }
        NoteBook noteBook = noteBooks.get(position);
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(noteBook.getName());
        String cid = noteBook.getCid();
        // A row with an empty cid is checked when the current cid is null or empty. Any other row
        // is checked only on an exact match. For example, a row with cid "a" is checked when the
        // current cid is "a", and unchecked when it is null, because "a".equals(null) is false.
        textView.setChecked(TextUtils.isEmpty(cid) ? TextUtils.isEmpty(curNoteBookCid) : cid.equals(curNoteBookCid));
        return convertView;
    }
}
