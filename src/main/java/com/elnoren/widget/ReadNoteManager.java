/*
 * Keeps the book's notes in memory, along with the current page's subset, and passes pen colour
 * and line size on to the NoteView. initNoteXmlParser loads every note of the book and
 * initCurPageNote then filters them by the current page number, so the load must come first;
 * rnfReceiver runs both in that order. showNoteBottomBar opens the note panel and onBackPressed
 * closes it. The NoteView's context must implement ReaderListener, since the book key and the
 * current page come from it.
 */
package com.elnoren.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elnoren.dao.BookNoteDao;
import com.elnoren.document.BookNote;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;

import java.util.ArrayList;
import java.util.List;

/**
 * The book reader's notes: the book's notes (BookNoteDao, a page being a note's file), the pen
 * colour and line size, and the note panel. A cloud notice (rnfReceiver) reloads them.
 */
public class ReadNoteManager {
    private final NoteView noteView;
    private NoteContainer noteContainer;
    private NotePopViewContainer notePopViewContainer;
    private PdfNoteView pdfNoteView;
    private View bottomNotePanel;
    /**
     * This list stays empty until initNoteXmlParser runs, so a page filter run before that finds
     * nothing.
     */
    private List<BookNote> bookNotes = new ArrayList<>();
    private List<BookNote> pageNotes = new ArrayList<>();

    public final BroadcastReceiver rnfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initNoteXmlParser();
            initCurPageNote();
        }
    };

    public ReadNoteManager(NoteView noteView) {
        this.noteView = noteView;
    }

    public void setNoteContainer(NoteContainer noteContainer) {
        this.noteContainer = noteContainer;
    }

    public void setNotePopViewContainer(NotePopViewContainer notePopViewContainer) {
        this.notePopViewContainer = notePopViewContainer;
    }

    public void setPdfNoteView(PdfNoteView pdfNoteView) {
        this.pdfNoteView = pdfNoteView;
    }

    public void setBottomNotePanel(View bottomNotePanel) {
        this.bottomNotePanel = bottomNotePanel;
    }

    /**
     * Read fresh on each call, so the book key and page follow the reader's current state.
     */
    private BookReaderInfo info() {
        return ((ReaderListener) noteView.getContext()).getBookReaderInfo();
    }

    /** Loads the book's notes. */
    public void initNoteXmlParser() {
        bookNotes = new BookNoteDao(noteView.getContext()).queryNotesByBook(info().bookKey);
    }

    /** A PDF's notes are kept the same way as the others'. */
    public void initPdfNoteXmlParser() {
        initNoteXmlParser();
    }

    /** The notes of the current page. */
    public void initCurPageNote() {
        BookReaderInfo info = info();
        // Without a current page, the previous page list and the NoteView's page stay as they
        // were.
        if (info.curPageInfo == null) {
            return;
        }
        noteView.setPage(info.curPageInfo.pageNo);
        // A new list is made each time, so a list returned earlier by getPageNotes is not altered
        // by the next page's filter.
        pageNotes = new ArrayList<>();
        for (BookNote note : bookNotes) {
            // A note belongs to a page when its file id equals the page number; for example, page
            // 12 keeps the notes whose file id is 12.
            if (note.getFileId() == info.curPageInfo.pageNo) {
                pageNotes.add(note);
            }
        }
    }

    public List<BookNote> getPageNotes() {
        return pageNotes;
    }

    public void onNoteColorChange(int color) {
        noteView.setPenColor(color);
    }

    public void onNoteLineSizeChange(int size) {
        noteView.setLineSize(size);
    }

    public void showNoteBottomBar() {
        // If no panel has been set, nothing is shown.
        if (bottomNotePanel != null) {
            bottomNotePanel.setVisibility(View.VISIBLE);
        }
    }

    /** Back first closes the note panel. */
    public boolean onBackPressed() {
        // Returns true only when it hid a visible panel, which tells the caller Back was used
        // here. Otherwise it returns false and Back goes on as usual.
        if (bottomNotePanel != null && bottomNotePanel.getVisibility() == View.VISIBLE) {
            bottomNotePanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
