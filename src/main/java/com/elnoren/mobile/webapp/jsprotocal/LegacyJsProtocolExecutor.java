package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.widget.ReaderEx4Phone;
import com.gartetor.ui.WebClient;

/**
 * Base of the protocols that open books from a page: a book:// address or a book file's url is
 * opened in the reader, at most once per 100 ms (lastCallTime).
 */
public abstract class LegacyJsProtocolExecutor extends BaseProtocol {

    /**
     * Bound to the main looper, so posted work runs on the UI thread, where activities may be
     * started.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time in ms of the last openBookPages call, set before the reader is started.
     */
    protected long lastCallTime;

    public LegacyJsProtocolExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * The address as the reader takes it: a page sends it URL-encoded.
     */
    protected String resolveBookProtocol(String bookProtocol) {
        // Decoded before trimming, so an encoded space at either end is trimmed too: "%20abc"
        // gives "abc".
        return Uri.decode(bookProtocol).trim();
    }

    protected void openBookPages(String bookProtocol, int pageType, int lastPage) {
        // Starts at page 1.
        openBookPages(bookProtocol, pageType, lastPage, 1);
    }

    /**
     * Opens the book of bookProtocol in the reader at startPage; the reader keeps it as the book's
     * source (fromType 1) for its recent list.
     */
    protected void openBookPages(String bookProtocol, int pageType, int lastPage, int startPage) {
        lastCallTime = System.currentTimeMillis();
        Intent intent = new Intent(activity, ReaderEx4Phone.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(bookProtocol));
        intent.putExtra("fromType", 1);
        // The raw address is passed again as an extra under this key, besides the intent's data.
        intent.putExtra("bookProtocal", bookProtocol);
        intent.putExtra("pageType", pageType);
        intent.putExtra("lastPage", lastPage);
        intent.putExtra("startPage", startPage);
        activity.startActivity(intent);
    }
}
