package com.elnoren.mobile.webapp;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;
import com.elnoren.util.AppPaths;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Books offered by web pages: read from the page's JSON and downloaded to the cache.
 */
public class WebAppBookUtils {

    /**
     * @return the book the page's JSON describes (ssid, bookType, bookProtocol), or null
     */
    public static Book parseBook(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Book book = new Book();
            book.ssid = object.optString("ssid");
            // -1 marks a missing bookType; download indexes Book.exts by bookType, so -1 must not
            // reach it.
            book.bookType = object.optInt("bookType", -1);
            book.bookProtocol = object.optString("bookProtocol", null);
            return book;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads book.pdzUrl to the cache file the web page screens open (ssid + extension) on a
     * background thread, then broadcasts AppPaths.ACTION_DOWNLOAD_FINISHED with the book as
     * "bookinfo".
     */
    public static void download(final Context context, final Book book) {
        // The application context, so the thread holds no reference to the calling screen.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(appContext.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]);
                // Written to a .part file and renamed at the end, so the target never holds a
                // half-written book.
                File part = new File(target.getPath() + ".part");
                try {
                    InputStream in = new URL(book.pdzUrl).openStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    // When the rename fails no broadcast is sent.
                    if (!part.renameTo(target)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The partial file is removed and no broadcast is sent, so receivers hear only
                    // of finished books.
                    part.delete();
                    return;
                }
                Intent intent = new Intent(AppPaths.ACTION_DOWNLOAD_FINISHED);
                // The book travels as an intent extra, so it must be Parcelable or Serializable.
                intent.putExtra("bookinfo", book);
                appContext.sendBroadcast(intent);
            }
        }).start();
    }
}
