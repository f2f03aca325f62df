package com.elnoren.reader.epub.mark;

/**
 * Told when a text selection starts and ends; the controller calls onShow and onHide, which hand
 * on to the host's onMarkStart and onMarkEnd.
 */
public interface MarkListener {
    void onMarkStart();

    void onMarkEnd();

    /**
     * Implementers need only onMarkStart and onMarkEnd; these defaults forward to them.
     */
    default void onShow() {
        onMarkStart();
    }

    default void onHide() {
        onMarkEnd();
    }
}
