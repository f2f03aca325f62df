/*
 * Supplies TopicGridView with cells for a list of ImageItem. Items whose select type is
 * SELECT_TYPE_ADD become an add cell with no delete button; every other item becomes an image cell
 * with one. Clicks go to the ImageGridListener, and the adapter reads the list it was given on
 * each call.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.gartetor.common.ImageItem;
import com.gartetor.util.StringUtil;

import java.io.File;
import java.util.List;

public class ImageGridAdapter implements TopicGridView.GridAdapter {

    private LayoutInflater inflater;
    private List<ImageItem> items;
    private Context context;
    private ImageGridListener listener;

    public ImageGridAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(View convertView, int position) {
        ImageViewHolder h = null;
        // Inflates a cell only when none is offered for reuse, keeping its views in a holder
        // stored as the tag.
        if (convertView == null) {
            h = new ImageViewHolder();

            convertView = inflater.inflate(R.layout.item_activity_select_img, null);
            h.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
            h.deleteButton = convertView.findViewById(R.id.ivDelete);

            convertView.setTag(h);
        } else {
            h = (ImageViewHolder) convertView.getTag();
        }

        ImageItem item = items.get(position);
        // Matched by enum ordinal; only the add cell hides the delete button and reports add
        // clicks.
        if (item.getSelectType() == ImageItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
            h.deleteButton.setVisibility(View.GONE);

            h.image.setImageResource(R.drawable.topic_img_add);
            h.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClicked();
                    }
                }
            });
        } else {
            h.deleteButton.setVisibility(View.VISIBLE);

            bindImage(item, h, position);
        }

        return convertView;
    }

    private void bindImage(ImageItem item, ImageViewHolder h, final int position) {
        String imagePath = null;
        if (item.isFromServer()) {
            imagePath = item.getImgUrl();
        } else {
            imagePath = item.getThumbnailPath();
            if (StringUtil.isEmpty(imagePath)) {
                imagePath = item.getImagePath();
            } else {
                if (!new File(imagePath).exists()) {
                    imagePath = item.getImagePath();
                }
            }

            imagePath = "file://" + imagePath;
        }

        Glide.with(context).load(imagePath).into(h.image);

        h.image.setBackgroundResource(R.drawable.ic_topic_image_border);

        // Rebound on every bind, so a reused cell reports its current position.
        h.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClicked(position);
                }
            }
        });
    }

    public class ImageViewHolder {
        public ImageView image;
        public View deleteButton;
    }

    public void setListener(ImageGridListener listener) {
        this.listener = listener;
    }

    public interface ImageGridListener {

        void onAddClicked();

        void onDeleteClicked(int position);

    }
}
