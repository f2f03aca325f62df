/*
 * Shows files in the order of the supplied list. Each row inflates item_video_file and shows the
 * file's name and its byte length, formatted for display by Formatter.formatFileSize with the
 * adapter's context. Rows are recycled through convertView.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.io.File;
import java.util.List;

/**
 * Rows of video files: name and size.
 */
public class VideoFileAdapter extends BaseAdapter {

    private final List<File> files;
    private final Context context;

    public VideoFileAdapter(List<File> files, Context context) {
        this.files = files;
        this.context = context;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_file, parent, false);
        }
        // The length is read from disk on every bind. File.length() returns 0 for a file that no
        // longer exists, so such a row shows a zero size instead of failing.
        File file = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(file.getName());
        ((TextView) convertView.findViewById(R.id.tvSize)).setText(Formatter.formatFileSize(context, file.length()));
        return convertView;
    }
}
