package com.elnoren.mobile.resource;

/**
 * Holds who waits for the special chapters the resource picker returns; the latest caller wins.
 */
public class ChapterSelectionHolder {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final ChapterSelectionHolder INSTANCE = new ChapterSelectionHolder();
    private ChapterCallback callback;

    public static ChapterSelectionHolder getInstance() {
        return INSTANCE;
    }

    public void setCallback(ChapterCallback callback) {
        // Replaces any earlier callback; null clears it, and getCallback may then return null.
        this.callback = callback;
    }

    public ChapterCallback getCallback() {
        return callback;
    }
}
