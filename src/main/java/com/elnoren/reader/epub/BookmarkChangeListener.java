package com.elnoren.reader.epub;

import com.elnoren.reader.epub.nativeapi.Bookmark;

/**
 * Told when a bookmark's page number is found, or can't be.
 */
public interface BookmarkChangeListener {
    /**
     * The bookmark passed is the one whose page number is now known.
     */
    void onPageNumberLoaded(Bookmark bookmark);

    void onPageNumberFailed(Bookmark bookmark);
}
