/*
 * Lists files by name using the platform's multiple-choice rows. Whether a row is checked is
 * decided by the owning VoiceFileSelectActivity's isSelected. The selectedFiles list set here only
 * gates that check: while it is null, no row is checked. When sourceType is 3, no row is ever
 * checked.
 */
package com.elnoren.mobile.note.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of VoiceFileSelectActivity: the scanned audio (or, for sourceType 3, video) files by name,
 * audio rows checked when the file is among the selected ones.
 */
public class VoiceFileAdapter extends BaseAdapter {

    private final ArrayList<File> files;
    private final VoiceFileSelectActivity activity;
    private final int sourceType;
    /**
     * Null until setSelectedFiles is called. Only its presence is tested here, not its contents.
     */
    private ArrayList<File> selectedFiles;

    public VoiceFileAdapter(ArrayList<File> files, VoiceFileSelectActivity activity, int sourceType) {
        this.files = files;
        this.activity = activity;
        this.sourceType = sourceType;
    }

    public void setSelectedFiles(ArrayList<File> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        File file = getItem(position);
        textView.setText(file.getName());
        // Because of short-circuiting, isSelected is called only when sourceType is not 3 and the
        // list is set. For example, with sourceType 3 a selected file still shows unchecked. With
        // sourceType 1, a set list and isSelected returning true, the row is checked.
        textView.setChecked(sourceType != 3 && selectedFiles != null && activity.isSelected(file));
        return convertView;
    }
}
