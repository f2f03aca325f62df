package com.elnoren.util;

import com.elnoren.reader.CBook;

import com.elnoren.reader.BookFormat;

import com.elnoren.core.AppContextHolder;
import com.elnoren.document.Book;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * Helpers for the book and document screens.
 */
public class BookUtils {

    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }

    /** True when an activity of the given class is on top of one of the app's tasks. */
    public static boolean isActivityRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            ComponentName top = task.topActivity;
            if (top != null && className.equals(top.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Opens file in an app that views the MIME type mime; false when there is none. */
    public static boolean openFile(Activity activity, File file, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Lets the user pick an app (appName names the kind) to view file, typed by its extension. */
    public static void openWithApp(Activity activity, File file, String appName) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), mime != null ? mime : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, appName));
    }

    /** The kind of app that opens an office document of book type 6 to 11 (Book.exts), else null. */
    public static String getAppName(int bookType) {
        switch (bookType) {
            case 6:
            case 7:
                return "Word";
            case 8:
            case 9:
                return "PowerPoint";
            case 10:
            case 11:
                return "Excel";
            default:
                return null;
        }
    }

    /** The MIME type of an office document of book type 6 to 11 (Book.exts), else null. */
    public static String getBookFormat(int bookType) {
        if (bookType < 6 || bookType >= Book.exts.length) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(Book.exts[bookType].substring(1));
    }

    /** The reader's book for a book of a format the reader module opens (epub, txt, pdzx), else null. */
    public static CBook toCBook(Book book) {
        if (book.bookType < 0 || book.bookType >= Book.exts.length) {
            return null;
        }
        BookFormat format = BookFormat.get(Book.exts[book.bookType]);
        if (format == null) {
            return null;
        }
        CBook cBook = new CBook();
        cBook.setId(book.ssid);
        cBook.setFormat(format);
        // the file the book was downloaded to (ReadBookExecutor, WebAppViewerFragment)
        cBook.setPath(new File(AppContextHolder.getContext().getExternalCacheDir(), book.ssid + Book.exts[book.bookType]).getPath());
        cBook.setTitle(book.ssid);
        return cBook;
    }
}
