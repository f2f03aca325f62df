package com.elnoren.reader.epub.nativeapi;

/**
 * A position in an EPUB as the native engine reports it: file, content element and character
 * offset, plus the page number it falls on once laid out.
 */
public class Bookmark {
    public int fileId;
    public int contentId;
    public int offset;
    public int pageNumber;

    /** True when other points at the same place (file, content and offset). */
    public boolean location(Bookmark other) {
        // pageNumber is left out, so the same place laid out on a different page still matches.
        return other != null && fileId == other.fileId && contentId == other.contentId
                && offset == other.offset;
    }

    /** Back to the start of the book. */
    public void reset() {
        // Offset 0 of content 0 of file 0, the start of the book.
        fileId = 0;
        contentId = 0;
        offset = 0;
        pageNumber = 0;
    }

    public Bookmark copy() {
        // All fields are primitives, so the copy shares nothing with this object.
        Bookmark copy = new Bookmark();
        copy.fileId = fileId;
        copy.contentId = contentId;
        copy.offset = offset;
        copy.pageNumber = pageNumber;
        return copy;
    }
}
