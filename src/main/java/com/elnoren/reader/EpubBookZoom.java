package com.elnoren.reader;

import android.app.Activity;

import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.util.BookDataManager;

/**
 * The text size of an EPUB in the book reader, levels 1 to 5. Zooming lays the
 * book out again; pendingZoom holds the level until the parser reports the new pages.
 */
public class EpubBookZoom {
    public static final int MIN_ZOOM = 1;
    public static final int MAX_ZOOM = 5;

    private final Activity activity;
    public volatile int pendingZoom;
    private boolean canZoomIn;
    private boolean canZoomOut;

    public EpubBookZoom(Activity activity) {
        this.activity = activity;
        // Reads the level at once, so the activity's BookReaderInfo and bookDataManager must
        // already be set.
        updateZoomState();
    }

    /**
     * The activity must implement ReaderListener, or this cast throws ClassCastException.
     */
    private BookDataManager bookData() {
        return ((ReaderListener) activity).getBookReaderInfo().bookDataManager;
    }

    public int getZoomSize() {
        return bookData().getTextLevel();
    }

    public void updateZoomState() {
        int zoom = getZoomSize();
        canZoomIn = zoom < MAX_ZOOM;
        canZoomOut = zoom > MIN_ZOOM;
    }

    public boolean canZoomIn() {
        // Both directions stay refused while a relayout is pending, that is while pendingZoom is
        // not 0; it has to go back to 0 afterwards.
        return canZoomIn && pendingZoom == 0;
    }

    public boolean canZoomOut() {
        return canZoomOut && pendingZoom == 0;
    }

    /** Lays the open book out at the level; the parser then reports the new pages. */
    public void zoomTo(int zoom) {
        // Clamped to the range, e.g. 7 becomes 5 and 0 becomes 1.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        // Set before the relayout starts so a second zoom is refused meanwhile. canZoomIn and
        // canZoomOut are not recomputed here; updateZoomState has to run afterwards.
        pendingZoom = zoom;
        bookData().setTextLevel(zoom);
        BookReaderInfo.epubParser.relayout();
    }
}
