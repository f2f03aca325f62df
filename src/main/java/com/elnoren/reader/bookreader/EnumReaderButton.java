package com.elnoren.reader.bookreader;

/**
 * The controls of the book reader's tool bars and popups, as the reader handles their clicks.
 */
public enum EnumReaderButton {
    /**
     * Adding or reordering constants changes the ordinal of those after them.
     */
    Catalog, PageNum, ReadMode, Setting, EpubSetting, EpubZoom, LightnessSeekBar, PageMode,
    ScreenCloseMode, EpubBookMark, BookMark, Note, NoteColor, NoteLineSize, EpubCatalog, Lightness,
    ReadProgresse, Orientation, ReadProgresseSeekBar, Epub_Menu_More
}
