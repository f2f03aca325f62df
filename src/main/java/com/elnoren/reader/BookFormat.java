package com.elnoren.reader;

/**
 * Book file formats the reader opens, keyed by file extension (dot included).
 */
public enum BookFormat {
    EPUB(".epub"), TXT(".txt"), PDZX(".pdzx");

    private final String extension;

    BookFormat(String extension) {
        this.extension = extension;
    }

    /**
     * Returns the format for an extension such as ".epub" (any case), or null for an unknown one.
     */
    public static BookFormat get(String extension) {
        // A null extension, an unknown one or one given without the dot matches nothing, so the
        // caller gets null rather than an exception.
        for (BookFormat format : values()) {
            if (format.extension.equalsIgnoreCase(extension)) {
                return format;
            }
        }
        return null;
    }

    public boolean isEpub() {
        return this == EPUB;
    }

    public boolean isTxt() {
        return this == TXT;
    }

    public boolean isPdzx() {
        return this == PDZX;
    }
}
