package com.elnoren.reader.document;

/**
 * Stand-in (old book engine): a video (type 2) or image (type 1) placed on a page.
 */
public class MultimediaPage {
    private final int type;
    private final String filePath;

    public MultimediaPage(int type, String filePath) {
        this.type = type;
        this.filePath = filePath;
    }

    public int getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }
}
