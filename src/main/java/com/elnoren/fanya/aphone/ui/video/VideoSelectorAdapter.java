/*
 * Lists plain strings as centred, padded TextViews and colours one index, the selection,
 * differently from the rest. getItemText lets a click handler turn a position back into its name.
 */
package com.elnoren.fanya.aphone.ui.video;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The names of the video's lines or qualities, the selected one in blue.
 */
public class VideoSelectorAdapter extends RecyclerView.Adapter<VideoSelectorAdapter.Holder> {
    private final Context context;
    private final List<String> items;
    /**
     * Starts at 0, so the first item is coloured before any setSelected call.
     */
    private int selected;

    public VideoSelectorAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelected(int selected) {
        // Only stores the index; rows already on screen keep their colours until the adapter is
        // notified and rebinds them.
        this.selected = selected;
    }

    /** The name at position, null when there is none. */
    public String getItemText(int position) {
        // An index out of range gives null instead of an exception, for example -1
        // (RecyclerView.NO_POSITION) or items.size().
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // 10 dp in pixels: at density 2.0 that is 20 px on each side.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(items.get(position));
        holder.text.setTextColor(context.getResources().getColor(position == selected
                ? com.elnoren.video.R.color.elnoren_blue : com.gartetor.core.R.color.white));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
