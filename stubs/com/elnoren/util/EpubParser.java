package com.elnoren.util;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.reader.util.BookDataManager;

/**
 * Stand-in for the old book engine's EPUB parser (a native library that can't be had here). The
 * book itself is read and laid out by the data manager stand-in; this one reports the parse
 * statuses the reader waits for (3: the catalogue is read, 1: all pages are laid out) and keeps
 * the text and background colours (given blue, green, red) that pages are drawn in.
 */
public class EpubParser {

    public interface OnParseStatusChangedListener {
        void onParseStatusChanged(int oldStatus, int status);
    }

    private static int foregroundColor = Color.BLACK;
    private static int backgroundColor = Color.WHITE;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnParseStatusChangedListener listener;
    private int status = 5;

    public void setOnParseStatusChangedListener(OnParseStatusChangedListener listener) {
        this.listener = listener;
    }

    public void setForegroundColor(int b, int g, int r) {
        foregroundColor = Color.rgb(r, g, b);
    }

    public void setBackgroundColor(int b, int g, int r) {
        backgroundColor = Color.rgb(r, g, b);
    }

    public static int getForegroundColor() {
        return foregroundColor;
    }

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    /** The page count of the book at path as the data manager laid it out; statuses 3 and 1 follow. */
    public int openBookNew(String path) {
        BookDataManager book = BookDataManager.getLastOpened();
        if (book == null || !path.equals(book.getBookPath())) {
            return 0;
        }
        reportParsed();
        return book.getPageCount();
    }

    /** The book was laid out again (a new text size): status 0, then 3 and 1. */
    public void relayout() {
        setStatus(0);
        reportParsed();
    }

    private void reportParsed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(3);
                setStatus(1);
            }
        });
    }

    private void setStatus(int newStatus) {
        int old = status;
        status = newStatus;
        if (listener != null) {
            listener.onParseStatusChanged(old, newStatus);
        }
    }
}
