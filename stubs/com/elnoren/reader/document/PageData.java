package com.elnoren.reader.document;

import java.util.List;

/**
 * Stand-in (old book engine): what is known of a rendered page: its words and the multimedia
 * placed on it (none in the formats this stand-in reads).
 */
public class PageData {
    public PageWordInfo pageWordsInfo;
    public List<MultimediaPage> multimediaPages;

    public MultimediaPage clickOnMultimediaPage(int x, int y) {
        return multimediaPages == null || multimediaPages.isEmpty() ? null : multimediaPages.get(0);
    }
}
