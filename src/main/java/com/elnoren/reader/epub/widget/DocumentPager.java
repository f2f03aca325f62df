/*
 * A RecyclerView that calls one optional listener when its measured width or height actually
 * changes, so the host can lay the pages out again for the new size; the listener is set with
 * setOnSizeChangedListener and may stay null.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The reader's page list, which tells its host when its size changes (the pages are laid out for
 * its size).
 */
public class DocumentPager extends RecyclerView {

    public interface SizeChangedListener {
        void onSizeChanged(View view);
    }

    private SizeChangedListener sizeChangedListener;

    public DocumentPager(Context context) {
        super(context);
    }

    public DocumentPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real change in either dimension notifies; a call reporting the same size as
        // before, such as 1080x1920 to 1080x1920, is dropped.
        if (sizeChangedListener != null && (w != oldw || h != oldh)) {
            sizeChangedListener.onSizeChanged(this);
        }
    }
}
