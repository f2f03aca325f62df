/*
 * Robolectric tests that drive the in-app web viewer the way its page would, then check which
 * reader the app starts and how that reader behaves. Before each test, setUp starts a LocalServer,
 * points the API host property at it and opens WebAppViewerActivity on the server's /page URL;
 * tearDown stops the server and clears the property. readBook copies a book into the viewer's
 * external cache and sends the page's bridge call, while downloadFinished fires the page's
 * download receiver; both return the Intent the viewer started. findText, findWebView, clickText
 * and drag walk and touch the view tree, idling the main looper so posted work runs before each
 * assertion.
 */
package com.elnoren.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.document.Book;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.reader.CBook;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ContinuousScrollReader;
import com.elnoren.reader.epub.EpubActivity;
import com.elnoren.stub.LocalServer;
import com.elnoren.util.AppPaths;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A web page asks the app to read a book it has downloaded (CLIENT_READ_BOOK): a PDF opens in the
 * book reader, scrolled page after page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderEx4PhoneTest {

    /**
     * Created fresh for every test in setUp and stopped in tearDown.
     */
    private LocalServer server;
    private Activity viewer;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        // Set before the activity is built, so code reading ApiUrls.HOST_PROPERTY during startup
        // already sees the local server.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        server.put("/page", "{}");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(server.url() + "/page");
        // setup() runs create, start and resume, so the page fragment and its WebView exist before
        // any test looks for them.
        viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class).putExtra("webViewerParams", params))
                .setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    /** The page's command for book ssid of type bookType, whose file is already in the cache. */
    private Intent readBook(String resource, String ssid, int bookType, String ext) throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/" + resource)) {
            // The file is named ssid plus ext, e.g. "river.pdf"; REPLACE_EXISTING lets a later
            // copy overwrite a file of the same name.
            Files.copy(in, new File(viewer.getExternalCacheDir(), ssid + ext).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Runs main-looper tasks due within one second before the WebView's bridge is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Calling the object registered under JS_BRIDGE_NAME directly does what the page's script
        // would do.
        WebAppViewerFragment.JsInterfaceBridge bridge = (WebAppViewerFragment.JsInterfaceBridge)
                shadowOf(findWebView(viewer.getWindow().getDecorView())).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        // For ("river", 4, ".pdf") this sends {"ssid":"river","bookType":4,"bookProtocol":"<server
        // url>/river.pdf"}.
        bridge.postNotification("CLIENT_READ_BOOK", "{\"ssid\":\"" + ssid + "\",\"bookType\":" + bookType
                + ",\"bookProtocol\":\"" + server.url() + "/" + ssid + ext + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the shadow's queue and gives null if nothing
        // was started.
        return shadowOf(viewer).getNextStartedActivity();
    }

    private static String pageText(ReaderEx4Phone reader) {
        return reader.getBookReaderInfo().curPageInfo.mBookPageInfo.pageData.pageWordsInfo.getText();
    }

    private static void drag(View view, float fromY, float toY) {
        // One gesture at x=160: down, five moves 200 ms apart, then up at 1200 ms. For 400 to 100
        // the moves land at y 340, 280, 220, 160 and 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, 160, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 160, toY, 0));
        // Lets the scroll work posted by the gesture finish before the page tip is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readBookOpensThePdfScrollsItsPagesAndKeepsThePlace() throws Exception {
        Intent intent = readBook("reader_book.pdf", "river", 4, ".pdf");
        // bookType 4 with a .pdf file is routed to ReaderEx4Phone.
        assertEquals(ReaderEx4Phone.class.getName(), intent.getComponent().getClassName());
        // The same intent is reused later to reopen the book.
        ActivityController<ReaderEx4Phone> controller = Robolectric.buildActivity(ReaderEx4Phone.class, intent).setup();
        ReaderEx4Phone reader = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.mBookView.getPageMode() instanceof ContinuousScrollReader);
        // The tip reads current page over page count.
        assertEquals("1/3", reader.mReaderBottomBar.read_page_tip.getText().toString());
        assertTrue(pageText(reader), pageText(reader).startsWith("Chapter One\nNorth River runs cold."));

        // Dragging the page up past the middle of the view scrolls on to page 2.
        drag(reader.mBookView, 400, 100);
        assertEquals("2/3", reader.mReaderBottomBar.read_page_tip.getText().toString());
        assertTrue(pageText(reader).contains("South River is wide."));

        // The catalogue holds the PDF's outline; its last entry goes to page 3.
        clickText(reader.mReaderTopBar, "目录");
        // The dialog shown by the catalogue click.
        AlertDialog catalog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, catalog.getListView().getCount());
        // Each entry is the title, two spaces, then its page number.
        assertEquals("Chapter Three  3", catalog.getListView().getAdapter().getItem(1));
        shadowOf(catalog.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", reader.mReaderBottomBar.read_page_tip.getText().toString());
        assertTrue(pageText(reader).contains("East Lake is still."));

        // A bookmark of page 3, then the place is kept: the book opens again at page 3.
        clickText(reader.mReaderTopBar, "书签");
        assertTrue(reader.getBookReaderInfo().hasBookmark(reader.getBookReaderInfo().curPageInfo));
        // The first reader is fully torn down, so the reopened one has to restore the page from
        // what was saved.
        controller.pause().stop().destroy();
        ReaderEx4Phone again = Robolectric.buildActivity(ReaderEx4Phone.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", again.mReaderBottomBar.read_page_tip.getText().toString());
        // The bookmark button now shows the bookmarked label.
        assertEquals("已加书签", ((TextView) findText(again.mReaderTopBar, "已加书签")).getText().toString());
    }

    @Test
    public void aDownloadedEpubOpensAndTakesALargerTextAndAnotherPageColour() throws Exception {
        Files.copy(getClass().getResourceAsStream("/reader_book.epub"), new File(viewer.getExternalCacheDir(), "rivers.epub").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Book book = new Book();
        book.ssid = "rivers";
        // 2 is the EPUB type, as in readBook("reader_book.epub", "tale", 2, ...).
        book.bookType = 2;
        Intent intent = downloadFinished(book);
        ReaderEx4Phone reader = Robolectric.buildActivity(ReaderEx4Phone.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BookReaderInfo info = reader.getBookReaderInfo();
        assertTrue(info.isEpub());
        assertTrue(pageText(reader), pageText(reader).startsWith("North River"));
        int pages = info.pageCount;

        // A+ in the settings lays the book out in a larger text: more pages.
        reader.viewToolBar();
        clickText(reader.epubReaderBottomBar, "设置");
        // The settings click opens a popup window; its content holds the A+ button.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "A+");
        // Polls until the page count changes: each round sleeps 50 ms of real time for work off
        // the main looper and advances the looper 200 ms, giving up after 1500 rounds, about 75 s.
        for (int i = 0; i < 1500 && info.pageCount == pages; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // The message shows both counts if the layout did not grow.
        assertTrue(info.pageCount + " pages after " + pages, info.pageCount > pages);

        clickText(reader.epubReaderBottomBar, "米黄");
        assertEquals(0xFFFAF3E3, info.readSettings.getEpubColor());
    }

    @Test
    public void aDownloadedWordDocumentIsOfferedToOtherAppsThroughAContentUri() throws Exception {
        Book book = new Book();
        book.ssid = "memo";
        // No file is copied for this type; only the started intent is checked.
        book.bookType = 6;
        // The started intent carries the viewing intent in EXTRA_INTENT, as a chooser does; its
        // data must be a content: URI.
        Intent view = downloadFinished(book).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", view.getData().getScheme());
    }

    /** The download's broadcast reaches the page's receiver with the page's activity (as on a device); what it starts. */
    private Intent downloadFinished(Book book) {
        WebAppViewerFragment page = null;
        // Keeps the last WebAppViewerFragment found; with none, page stays null and the call below
        // throws NullPointerException.
        for (Fragment f : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments()) {
            if (f instanceof WebAppViewerFragment) {
                page = (WebAppViewerFragment) f;
            }
        }
        // The inner receiver is made on the found fragment and given the viewer as its context.
        page.new DownloadFinishedBroadcastReceiver().onReceive(viewer,
                new Intent(AppPaths.ACTION_DOWNLOAD_FINISHED).putExtra("bookinfo", book));
        return shadowOf(viewer).getNextStartedActivity();
    }

    @Test
    public void readBookOpensAnEpubInTheEpubReader() throws Exception {
        Intent intent = readBook("reader_book.epub", "tale", 2, ".epub");
        assertEquals(EpubActivity.class.getName(), intent.getComponent().getClassName());
        CBook book = intent.getParcelableExtra("cBook");
        // The CBook must point at the copied cache file, not the server URL.
        assertEquals(new File(viewer.getExternalCacheDir(), "tale.epub").getPath(), book.getPath());
    }

    @Test
    public void aBookFileTheEngineCannotReadIsRefused() throws Exception {
        // A plain-text resource saved with the .pdz extension and bookType 0.
        Intent intent = readBook("reader_book.txt", "broken", 0, ".pdz");
        ReaderEx4Phone reader = Robolectric.buildActivity(ReaderEx4Phone.class, intent).setup().get();
        assertEquals("不支持的文件类型或文件已损坏！", ShadowToast.getTextOfLatestToast());
        // After the refusal toast, the reader finishes itself.
        assertTrue(reader.isFinishing());
    }

    private static void clickText(View root, String text) {
        // findText gives null when no view matches, so a missing label fails the test here.
        findText(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        // contentEquals compares characters only, so styled text still matches a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order; the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first search as findText, returning the first WebView.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
