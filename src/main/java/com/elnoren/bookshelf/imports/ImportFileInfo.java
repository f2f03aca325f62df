package com.elnoren.bookshelf.imports;

import java.io.File;

/**
 * A local file the user picked for import or upload.
 */
public class ImportFileInfo extends File {

    /**
     * Only holds the path; the file need not exist.
     */
    public ImportFileInfo(String path) {
        super(path);
    }
}
