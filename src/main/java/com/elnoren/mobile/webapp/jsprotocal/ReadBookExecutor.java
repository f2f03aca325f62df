package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.document.Book;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebAppBookUtils;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.reader.CBook;
import com.elnoren.reader.CReader;
import com.elnoren.util.BookUtils;
import com.elnoren.widget.ReaderEx4Phone;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(value = "CLIENT_READ_BOOK")
public class ReadBookExecutor extends LegacyJsProtocolExecutor {

    public ReadBookExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(final String message) {
        // A call within 100 ms of lastCallTime is retried after another 100 ms, and the retry
        // passes through this same check again.
        if (System.currentTimeMillis() - lastCallTime < 100) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute(message);
                }
            }, 100);
        } else {
            openBook(message);
        }
    }

    public boolean openBook(final String message) {
        Book book = WebAppBookUtils.parseBook(message);
        // A null book or a negative type is rejected with false before any page fields are read.
        if (book != null && book.getBookType() >= 0) {
            int startPage = -1;
            int lastPage = -1;
            try {
                JSONObject data = new JSONObject(message);
                // optInt returns 0 for absent keys, so both values stay -1 only when the message
                // fails to parse or the page sends -1 for both.
                startPage = data.optInt("startPage");
                lastPage = data.optInt("lastPage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
                book.bookProtocol = resolveBookProtocol(book.bookProtocol);
                if (startPage == -1 && lastPage == -1) {
                    // With no page range the book opens through the three-argument overload;
                    // otherwise lastPage and startPage are passed on.
                    openBookPages(book.bookProtocol, 0, 0);
                } else {
                    openBookPages(book.bookProtocol, 0, lastPage, startPage);
                }
            } else if (!TextUtils.isEmpty(book.bookProtocol) && StringUtils2.isUrl(book.bookProtocol)) {
                book.bookProtocol = resolveBookProtocol(book.bookProtocol);
                // The resolved URL is also stored as pdzUrl on the same Book that the download
                // call below receives.
                book.pdzUrl = book.bookProtocol;
                // The cache name is ssid plus the extension at index bookType, so a book of type t
                // is looked for as ssid + Book.exts[t] in the external cache directory.
                File cacheFile = new File(activity.getExternalCacheDir(), book.ssid + Book.exts[book.bookType]);
                if (cacheFile.exists()) {
                    // Types 6 to 11 go to an external viewer chosen by MIME type; an empty MIME
                    // skips opening entirely.
                    if (book.bookType >= 6 && book.bookType <= 11) {
                        String mime = BookUtils.getBookFormat(book.bookType);
                        if (!StringUtils2.isEmpty(mime)) {
                            BookUtils.openFile(activity, cacheFile, mime);
                        }
                    } else {
                        CBook cBook = BookUtils.toCBook(book);
                        if (cBook != null) {
                            CReader.openBook(activity, cBook);
                        } else {
                            // When the book can't be converted to a CBook, this falls back to
                            // ReaderEx4Phone with the cached file's Uri.
                            Intent intent = new Intent(activity, ReaderEx4Phone.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.fromFile(cacheFile));
                            activity.startActivity(intent);
                        }
                    }
                } else {
                    viewerCallback.download(book);
                    webClient.showLoading();
                    // Records the ssid in a static field of WebAppViewerFragment, which is state
                    // shared across instances.
                    WebAppViewerFragment.sCurrentUrl = book.ssid;
                }
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

}
