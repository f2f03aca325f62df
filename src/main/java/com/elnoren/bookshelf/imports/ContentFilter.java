package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileFilter;

/**
 * Keeps a device scan out of hidden entries and the apps' private "Android" folder (data and
 * caches), which hold no user content.
 */
public class ContentFilter {

    public FileFilter getFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isHidden()) {
                    return false;
                }
                // Only folders named exactly "Android" are refused, at any depth; a file of that
                // name passes.
                return !(file.isDirectory() && "Android".equals(file.getName()));
            }
        };
    }
}
