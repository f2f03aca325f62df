/*
 * Loads a book's notes (page marks) and bookmarks from the local mark database and hands them out
 * as LiveData. Each public method builds a LiveDataTask whose compute queries the MarkDatabase
 * singleton, wraps the list in a fresh MarkData and returns it as a success Resource2. Any failure
 * is turned into an error Resource2 with null data. The task is registered through addTask and
 * then started with load, whose LiveData goes to the caller. Two methods select by book id and two
 * by content string, and each fills only one of MarkData's two lists.
 */
package com.elnoren.reader.epub;

import androidx.lifecycle.LiveData;
import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;

import com.elnoren.reader.epub.db.MarkDatabase;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.List;

/**
 * description: 拉取笔记和书签数据
 */
public class PageMarkRepository extends BaseRepository {

    private static final String TAG = "EPUB_READER";

    /**
     * Page marks for one book id; only the page-mark list of the returned MarkData is set.
     */
    public LiveData<Resource2<MarkData>> loadPageMarks(Context context, String aid) {
        final LiveDataTask<String, MarkData> task = new LiveDataTask<String, MarkData>() {
            @Override
            @NonNull
            protected Resource2<MarkData> compute(String key) {
                Resource2<MarkData> result;
                try {
                    // The application context is passed so the database singleton does not hold on
                    // to a caller's Activity.
                    MarkDatabase markDatabase = MarkDatabase.getInstance(context
                            .getApplicationContext());

                    List<PageMark> pageMarks = markDatabase.getPageMarks(aid);

                    MarkData markData = new MarkData();
                    markData.setPageMarks(pageMarks);

                    result = Resource2.success(markData);
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    result = Resource2.error(e.getMessage(), null);
                }
                return result;
            }
        };
        // The task is registered with the base repository before load starts it.
        addTask(task);

        // The key passed to load is the same aid that compute reads from the enclosing scope, so
        // compute ignores its key parameter.
        return task.load(aid);
    }

    /**
     * Same flow as loadPageMarks, but it reads bookmarks and sets only MarkData's bookmark list.
     */
    public LiveData<Resource2<MarkData>> loadBookmarks(Context context, String aid) {
        final LiveDataTask<String, MarkData> task = new LiveDataTask<String, MarkData>() {
            @Override
            @NonNull
            protected Resource2<MarkData> compute(String key) {
                Resource2<MarkData> result;
                try {
                    MarkDatabase markDatabase = MarkDatabase.getInstance(context
                            .getApplicationContext());

                    List<BookMarks> bookMarks = markDatabase.getBookmarks(aid);

                    MarkData markData = new MarkData();
                    markData.setBookmarks(bookMarks);

                    result = Resource2.success(markData);
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    result = Resource2.error(e.getMessage(), null);
                }
                return result;
            }
        };
        addTask(task);

        return task.load(aid);
    }

    /**
     * Selects page marks by a content string instead of a book id; the error handling matches the
     * other loaders.
     */
    public LiveData<Resource2<MarkData>> loadPageMarksByContent(Context context, String content) {
        final LiveDataTask<String, MarkData> task = new LiveDataTask<String, MarkData>() {
            @Override
            @NonNull
            protected Resource2<MarkData> compute(String key) {
                Resource2<MarkData> result;
                try {
                    MarkDatabase markDatabase = MarkDatabase.getInstance(context.getApplicationContext());

                    List<PageMark> pageMarks = markDatabase.getPageMarksByContent(content);

                    MarkData markData = new MarkData();
                    markData.setPageMarks(pageMarks);

                    result = Resource2.success(markData);
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    result = Resource2.error(e.getMessage(), null);
                }
                return result;
            }
        };
        addTask(task);

        return task.load(content);
    }

    /**
     * Content-based counterpart of loadBookmarks; only the bookmark list is filled.
     */
    public LiveData<Resource2<MarkData>> loadBookmarksByContent(Context context, String content) {
        final LiveDataTask<String, MarkData> task = new LiveDataTask<String, MarkData>() {
            @Override
            @NonNull
            protected Resource2<MarkData> compute(String key) {
                Resource2<MarkData> result;
                try {
                    MarkDatabase markDatabase = MarkDatabase.getInstance(context.getApplicationContext());

                    List<BookMarks> bookMarks = markDatabase.getBookmarksByContent(content);

                    MarkData markData = new MarkData();
                    markData.setBookmarks(bookMarks);

                    result = Resource2.success(markData);
                } catch (Throwable e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    result = Resource2.error(e.getMessage(), null);
                }
                return result;
            }
        };
        addTask(task);

        return task.load(content);
    }
}
