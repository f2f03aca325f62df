package com.elnoren.reader;

import android.app.Activity;
import android.app.Application;

import com.elnoren.reader.epub.ChapterListener;
import com.elnoren.reader.epub.mark.PageMark;

import java.io.File;
import java.util.List;

/**
 * What the reader asks of the host app: the user, notes on text marks, sharing, analytics and
 * unpacking of pdzx books. The host registers one through {@link CReader#setCallback}.
 */
public interface CReaderCallback {

    /** Opens the note attached to a mark. */
    void openNote(Activity context, CBook book, PageMark lineMark, int requestCode);

    /** Loads the note attached to a mark and reports it through the listener. */
    void loadNote(Activity context, CBook book, PageMark lineMark, ChapterListener listener);

    /** Starts writing a new note on a mark. */
    void takeNotes(Activity context, CBook book, PageMark lineMark, int requestCode);

    /** Deletes the note attached to a mark. */
    void deleteNote(Activity context, CBook book, PageMark lineMark, ReaderMarkInfo readerMarkInfo);

    /** Counts one opened book. */
    void statisticalAnalysis();

    /** Loads the notes attached to several marks. */
    void loadNotes(Activity context, CBook book, List<PageMark> pageMarkList, ChapterListener listener);

    /** Unpacks a pdzx book into an epub file; true when it worked. */
    boolean unzipPdzx(Application application, File unzipInput, File unzipOutput) throws Throwable;

    /** The signed-in user's id, "" when nobody is signed in. */
    String getUserId();

    /** Shares a quote from the book. */
    void share(Activity context, CBook book, String content, int requestCode);
}
