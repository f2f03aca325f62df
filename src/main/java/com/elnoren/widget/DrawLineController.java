package com.elnoren.widget;

import android.content.Context;

import com.elnoren.dao.BookNoteDao;
import com.elnoren.document.BookNote;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.view.BookView;

/**
 * Underlines the current page for the book reader: a line note (type 1) over the page is stored
 * with the book's notes and the selection is cleared.
 */
public class DrawLineController {
    private final Context context;
    private BookView bookView;
    private BookReaderInfo bookReaderInfo;

    public DrawLineController(Context context) {
        this.context = context;
    }

    public void setBookView(BookView bookView) {
        this.bookView = bookView;
    }

    public void setBookReaderInfo(BookReaderInfo bookReaderInfo) {
        this.bookReaderInfo = bookReaderInfo;
    }

    /**
     * setBookView and setBookReaderInfo must be called first.
     */
    public void drawLineOperation() {
        // Without a current page, nothing is stored.
        if (bookReaderInfo.curPageInfo == null) {
            return;
        }
        BookNote note = new BookNote();
        note.setBookId(bookReaderInfo.bookKey);
        // The page number goes in the file id. ReadNoteManager picks a page's notes by it.
        note.setFileId(bookReaderInfo.curPageInfo.pageNo);
        note.setType(1);
        new BookNoteDao(context).insertBookNote(note);
        bookView.clearSelection();
        // postInvalidate lets the redraw be asked for from any thread.
        bookView.postInvalidate();
    }
}
