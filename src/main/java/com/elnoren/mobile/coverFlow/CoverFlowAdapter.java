package com.elnoren.mobile.coverFlow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.cache.ImageCache;

import java.util.List;

/**
 * Shows each channel's cached cover image. In loop mode (1) the list repeats without end, so the
 * positions given to listeners must be taken modulo the list size.
 */
public class CoverFlowAdapter<T extends RssChannelInfo> extends BaseAdapter {
    public static final int MODE_LOOP = 1;

    private final Context context;
    private final List<T> items;
    private final int mode;

    public CoverFlowAdapter(Context context, List<T> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // An empty list reports 0 even in loop mode, so getItem is never asked to take a modulo by
        // zero.
        if (mode == MODE_LOOP && !items.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Position p shows item p % size. With 5 items, position 12 is item 2.
        return items.get(position % items.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is the raw position, so in loop mode repeats of one item have different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view is taken to be an ImageView made here.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A plain placeholder shows until the cover is cached.
            imageView.setBackgroundColor(0xFFB0C4DE);
            // Half the screen: the gallery may not be laid out yet, and zero-wide covers never fill it.
            int width = context.getResources().getDisplayMetrics().widthPixels / 2;
            // Covers are 3:2. On a 1080 px wide screen that is 540 by 360 px.
            imageView.setLayoutParams(new Gallery.LayoutParams(width, width * 2 / 3));
        }
        // The image shows once it is in the cache; the fragment refreshes when it arrives.
        String path = ImageCache.getCachePath(getItem(position).getImgUrl());
        // A cache miss, or a file that fails to decode, leaves the placeholder colour.
        imageView.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
        return imageView;
    }
}
