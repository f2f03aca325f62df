package com.elnoren.reader;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.reader.epub.ChapterListener;
import com.elnoren.reader.epub.EpubActivity;
import com.elnoren.reader.epub.mark.PageMark;

/**
 * The reader module's entry point: holds the host app's callback, which the Application registers
 * at start. Until then a no-op {@link EmptyReaderCallback} answers.
 */
public class CReader {

    /**
     * Created eagerly when the class loads; there is one module-wide callback.
     */
    private static final CReader INSTANCE = new CReader();

    /**
     * Starts as the no-op so calls made before the host registers its callback don't hit null.
     */
    private CReaderCallback callback = new EmptyReaderCallback();

    private CReader() {
    }

    public static CReader get() {
        return INSTANCE;
    }

    /** Opens the book in the reader screen, which takes it from the extra "cBook". */
    public static void openBook(Activity activity, CBook book) {
        Intent intent = new Intent(activity, EpubActivity.class);
        // The key must match the one EpubActivity reads; CBook is Parcelable so it fits in the
        // intent.
        intent.putExtra("cBook", book);
        activity.startActivity(intent);
    }

    public void setCallback(CReaderCallback callback) {
        this.callback = callback;
    }

    public CReaderCallback getCallback() {
        return callback;
    }

    /** The signed-in user's puid, which keys the user's marks and the sync requests. */
    public String getUserPuid() {
        return callback.getUserId();
    }

    public void openNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        callback.openNote(activity, book, pageMark, requestCode);
    }

    public void loadNote(Activity activity, CBook book, PageMark pageMark, ChapterListener listener) {
        callback.loadNote(activity, book, pageMark, listener);
    }

    public void deleteNote(Activity activity, CBook book, PageMark pageMark) {
        // The reader has no ReaderMarkInfo to give, so null is passed on.
        callback.deleteNote(activity, book, pageMark, null);
    }
}
