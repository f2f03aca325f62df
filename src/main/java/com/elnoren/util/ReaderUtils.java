package com.elnoren.util;

import android.app.Activity;

import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * Helpers of the book reader screen.
 */
public class ReaderUtils {

    /**
     * The reader leaves the foreground: the open book's place is kept in the book table, where it
     * opens next time, whatever the book was opened from.
     */
    public static void onReaderPause(Activity activity) {
        // The activity must implement ReaderListener, or the cast throws.
        BookReaderInfo info = ((ReaderListener) activity).getBookReaderInfo();
        // With no book id or no page reached, there is nothing to store.
        if (info.ssid == null || info.getLastPageInfo() == null) {
            return;
        }
        Book book = info.bookDao.get(info.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
        // Only a book already in the table is updated. No row is created here.
        if (book != null) {
            book.startPage = info.getLastPageInfo().pageNo;
            info.bookDao.update(book);
        }
    }
}
