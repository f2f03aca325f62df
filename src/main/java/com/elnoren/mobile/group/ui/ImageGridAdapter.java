/*
 * Binds a caller-owned list of ImageItem to RecyclerView tiles. Items of the add type show a plus
 * icon with no delete mark; all others load their local image and show the delete mark. Taps go to
 * an OnItemActionListener: the add tile calls onAddClick, an image calls onItemClick, and its
 * delete mark calls onDeleteClick. The adapter holds the caller's list itself, so changes to it
 * show after the caller notifies the adapter.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;

import java.util.List;

/**
 * A row of picked images, each with a delete mark; an item of type SELECT_TYPE_ADD shows as the
 * "add" tile.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {

    public interface OnItemActionListener {
        void onAddClick();

        void onItemClick(int position);

        void onDeleteClick(int position);
    }

    private final Context context;
    private final List<ImageItem> items;
    private OnItemActionListener listener;

    public ImageGridAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImageItem item = items.get(position);
        // The add tile is found by comparing the item's int select type with the ordinal of
        // SELECT_TYPE_ADD. The enum's order must therefore match the stored values.
        final boolean isAdd = item.getSelectType() == ImageItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal();
        if (isAdd) {
            holder.image.setImageResource(android.R.drawable.ic_input_add);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            String path = item.getImagePath();
            ActivityUtils.loadImage(context, path.startsWith("file://") ? path : "file://" + path, holder.image);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (isAdd) {
                    listener.onAddClick();
                } else {
                    // The position is read when the tap happens, not taken from the bind, so it
                    // stays right after earlier items are removed. During a layout change it may
                    // be RecyclerView.NO_POSITION.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(holder.getAdapterPosition());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View deleteButton;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.ivImage);
            deleteButton = itemView.findViewById(R.id.ivDelete);
        }
    }
}
