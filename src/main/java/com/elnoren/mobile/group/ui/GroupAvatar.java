/*
 * Draws a group head image either as one center-cropped picture or as a two-column grid of member
 * pictures; both layers are stacked in one FrameLayout. The setters store the URL list, the
 * display count or the mode, and each calls refresh, which rebuilds the grid from scratch and
 * loads the pictures with Glide. setImageResource shows a local drawable instead and clears the
 * URL list.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Group head image: one picture, or up to displayCount member pictures in a grid of two columns.
 * Mode -1 shows only the first picture; any other mode shows the grid.
 */
public class GroupAvatar extends FrameLayout {

    protected ImageView avatarImageView;
    protected LinearLayout multiAvatarLayout;
    private final List<String> images = new ArrayList<>();
    /**
     * Caps the grid. With the default 4 and six URLs, only the first four appear, in two rows of
     * two.
     */
    private int displayCount = 4;
    private int mode;

    public GroupAvatar(Context context) {
        this(context, null);
    }

    public GroupAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        avatarImageView = new ImageView(context);
        avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        multiAvatarLayout = new LinearLayout(context);
        multiAvatarLayout.setOrientation(LinearLayout.VERTICAL);
        addView(multiAvatarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * With the list cleared, a later refresh from setMode or setDisplayCount returns early and
     * leaves this drawable in place.
     */
    public void setImageResource(int resId) {
        images.clear();
        multiAvatarLayout.removeAllViews();
        avatarImageView.setVisibility(VISIBLE);
        avatarImageView.setImageResource(resId);
    }

    public void setImage(String url) {
        List<String> urls = new ArrayList<>();
        urls.add(url);
        setImage(urls);
    }

    public void setImage(List<String> urls) {
        images.clear();
        images.addAll(urls);
        refresh();
    }

    /** The most member pictures the grid shows. */
    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
        refresh();
    }

    public void setDisplayStyle(int style) {
        setMode(style);
    }

    public void setMode(int mode) {
        this.mode = mode;
        refresh();
    }

    private void refresh() {
        multiAvatarLayout.removeAllViews();
        // With no URLs, the single image keeps whatever it showed last; only the grid is emptied.
        if (images.isEmpty()) {
            return;
        }
        // A single URL always uses the single-image layer, whatever the mode.
        if (mode == -1 || images.size() == 1) {
            avatarImageView.setVisibility(VISIBLE);
            Glide.with(getContext()).load(images.get(0)).into(avatarImageView);
            return;
        }
        avatarImageView.setVisibility(GONE);
        int count = Math.min(images.size(), displayCount);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // Each even index starts a new row, weighted 1 in height; each picture is weighted 1
            // in width. Three pictures give two rows: the first holds two halves, and the second
            // holds one picture stretched to the full width.
            if (i % 2 == 0) {
                row = new LinearLayout(getContext());
                multiAvatarLayout.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            Glide.with(getContext()).load(images.get(i)).into(image);
        }
    }
}
