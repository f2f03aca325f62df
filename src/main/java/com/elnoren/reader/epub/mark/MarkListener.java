package com.elnoren.reader.epub.mark;

/**
 * Told when a text selection is shown and hidden.
 */
public interface MarkListener {
    void onShow();

    void onHide();
}
