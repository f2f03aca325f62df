package com.elnoren.reader.epub.db;

import android.content.Context;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.List;

/**
 * The reader's access to its marks database ({@link EpubDatabase}): bookmarks, text marks (notes)
 * and downloaded fonts. Lists are the current user's ({@link CReader#getUserPuid()}).
 */
public class MarkDatabase {

    /**
     * volatile makes the double-checked lock work: without it another thread could see a partly
     * built instance.
     */
    private static volatile MarkDatabase instance;

    private final EpubDatabase database;

    private MarkDatabase(Context context) {
        database = EpubDatabase.getInstance(context);
    }

    public static MarkDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MarkDatabase.class) {
                if (instance == null) {
                    // The application context is kept so this singleton never holds on to an
                    // Activity.
                    instance = new MarkDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Read on every query, so each list follows whoever is signed in at the time of the call.
     */
    private static String userId() {
        return CReader.get().getUserPuid();
    }

    // Bookmarks

    /** Inserts the bookmark, or replaces the one with the same uuid. */
    public long saveBookMark(BookMarks bookMarks) {
        return database.getMarkDao().insertOrReplace(bookMarks);
    }

    public int updateBookMarks(BookMarks bookMarks) {
        return database.getMarkDao().update(bookMarks);
    }

    /**
     * Removes the row outright instead of setting its operation to DELETE. Returns the number of
     * rows removed, 0 when none matched.
     */
    public int deleteBookMark(String bookId, String uuid) {
        return database.getMarkDao().deleteByBookAndUuid(bookId, uuid);
    }

    public int removeBookMark(BookMarks bookMarks) {
        return database.getMarkDao().delete(bookMarks);
    }

    /** All the user's bookmarks of a book, deleted ones (still to sync) included. */
    public List<BookMarks> getBookMarks(String bookId) {
        return database.getMarkDao().queryBookMarksByBookAndUser(bookId, userId());
    }

    /** The user's bookmarks of a book that are not deleted. */
    public List<BookMarks> getBookmarks(String bookId) {
        // Operations are stored by ordinal, so this filter depends on the order of the OPERATION
        // values.
        return database.getMarkDao().queryBookMarksExcludingOperation(bookId, userId(),
                BookMarks.OPERATION.DELETE.ordinal());
    }

    /** The bookmarks of a book made while nobody was signed in. */
    public List<BookMarks> getBookmarksByContent(String bookId) {
        return database.getMarkDao().queryBookMarksByBookWithoutUser(bookId);
    }

    // Text marks

    /** Inserts the mark, or replaces the one with the same uuid. */
    public long insertMark(PageMark pageMark) {
        return database.getNoteDao().insertOrReplace(pageMark);
    }

    public int updateMark(PageMark pageMark) {
        return database.getNoteDao().update(pageMark);
    }

    /**
     * Removes the row outright instead of setting its operation to DELETE. Returns the number of
     * rows removed.
     */
    public int deleteMark(String bookId, String uuid) {
        return database.getNoteDao().deleteByBookAndUuid(bookId, uuid);
    }

    /** All the user's marks of a book, deleted ones (still to sync) included. */
    public List<PageMark> queryMarks(String bookId) {
        return database.getNoteDao().queryNotesByBookAndUser(bookId, userId());
    }

    /** The user's marks of a book that are not deleted. */
    public List<PageMark> getPageMarks(String bookId) {
        return database.getNoteDao().queryNotesExcludingOperation(bookId, userId(),
                PageMark.OPERATION.DELETE.ordinal());
    }

    /** The marks of a book made while nobody was signed in. */
    public List<PageMark> getPageMarksByContent(String bookId) {
        // Only rows whose userId is the empty string; rows with a null userId do not match.
        return database.getNoteDao().queryNotesByBookWithoutUser(bookId);
    }

    // Fonts

    public long saveFont(BookFont bookFont) {
        return database.getBookFontDao().insertOrReplaceBookFont(bookFont);
    }

    /** The font with this object id, null when it was never downloaded. */
    public BookFont findFont(String objectId) {
        return database.getBookFontDao().findBookFontByObjectId(objectId);
    }
}
