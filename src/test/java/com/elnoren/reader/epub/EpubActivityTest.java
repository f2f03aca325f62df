/*
 * Robolectric tests of the EPUB reader activity. They cover opening a book through CReader or a
 * VIEW intent, the pages, catalog and title it shows, and catalog navigation. They also cover the
 * night style surviving a reopen, bookmarking from the toolbar, the previous-page button on page
 * 0, a bare chapter page being marked loading, and refusal of a non-EPUB file. The static helpers
 * copyBook, settle and openFile are also called from MarkSelectionTest and ReaderSyncTest.
 * copyBook puts a classpath resource into the app's files directory. settle drains the main looper
 * while real sleeps give background threads time to finish. openFile checks the VIEW intent's
 * resolution and then builds the reader from that intent.
 */
package com.elnoren.reader.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reader.BookFormat;
import com.elnoren.reader.CBook;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EpubActivityTest {

    /**
     * Copies the classpath resource at "/" + name into the application's files directory,
     * overwriting any earlier copy, and returns that file. The brightness value is written first,
     * so the setting exists before any reader is built from the returned path.
     */
    static File copyBook(String name) throws Exception {
        // A device has a screen brightness setting; the reader reads it on open.
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 153);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (InputStream in = EpubActivityTest.class.getResourceAsStream("/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Runs the main looper while the reader's background loads finish. */
    static void settle() throws Exception {
        // Forty rounds of idling and then sleeping 50 ms give background threads about two seconds
        // of real time. Each idle runs whatever they posted to the main thread in the meantime;
        // work that takes longer is not waited for.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void openBookShowsPagesAndCatalogOfTheEpub() throws Exception {
        // The book record is built by hand. Its format comes from the ".epub" suffix and its title
        // is what the reader's title bar must later show.
        CBook book = new CBook();
        book.setPath(copyBook("reader_book.epub").getAbsolutePath());
        book.setFormat(BookFormat.get(".epub"));
        book.setTitle("Two Rivers");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CReader.openBook(host, book);
        // The host does not really launch the reader; the intent CReader started is taken from the
        // host's shadow and used to build EpubActivity.
        Intent started = shadowOf(host).getNextStartedActivity();
        EpubActivity reader = Robolectric.buildActivity(EpubActivity.class, started).setup().get();
        settle();

        RecyclerView pager = reader.findViewById(R.id.document_pager);
        EpubPageAdapter pages = (EpubPageAdapter) pager.getAdapter();
        assertTrue(pages.getItemCount() > 2);
        EpubPage first = pages.getPage(0).getData();
        assertEquals(1, first.getPageNumber());
        // The helper trims each word and joins them with no separator, so the words "North" and
        // "River" give "NorthRiver".
        assertTrue(PageBookMarkHelperText.of(first).startsWith("NorthRiver"));

        RecyclerView catalog = reader.findViewById(R.id.rv_catalog);
        assertEquals(2, catalog.getAdapter().getItemCount());
        CatalogAdapter catalogs = (CatalogAdapter) catalog.getAdapter();
        assertEquals("South River", catalogs.getCatalog(1).title);
        assertEquals("Two Rivers", ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
        // Opening the reader also starts GuideActivity, and the assertion reads it as the reader's
        // next started activity.
        assertEquals(GuideActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        // The second catalog entry turns the pager to the first page of the second chapter.
        catalog.measure(0, 0);
        // Measuring and laying out the catalog in a 300 by 800 box creates its item views; without
        // a layout, findViewHolderForAdapterPosition can return null for position 1.
        catalog.layout(0, 0, 300, 800);
        catalog.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        int position = ((androidx.recyclerview.widget.LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition();
        EpubPage shown = pages.getPage(position).getData();
        // File index 1 is the second chapter and page number 1 is its first page, so the pager
        // landed at the start of that chapter.
        assertEquals(1, shown.getFile().getIndex());
        assertEquals(1, shown.getPageNumber());
    }

    /** The book opened from a file manager: the reader the VIEW intent of its file resolves to. */
    static EpubActivity openFile(File book) throws Exception {
        // Asking the package manager checks that the manifest routes a VIEW of a file URI to
        // EpubActivity. The activity is then built straight from the same intent.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book));
        assertEquals(EpubActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(view, 0).get(0).activityInfo.name);
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class, view).setup().get();
        settle();
        return activity;
    }

    @Test
    public void nightStyleIsShownAndKeptWhenTheBookOpensAgain() throws Exception {
        File book = copyBook("reader_book.epub");
        EpubActivity reader = openFile(book);
        // The ib_style3 button selects the style whose background is
        // lib_reader_page_background_night.
        reader.findViewById(R.id.ib_style3).performClick();
        settle();
        int night = reader.getResources().getColor(R.color.lib_reader_page_background_night);
        assertEquals(night, ((ColorDrawable) reader.findViewById(R.id.page_container).getBackground()).getColor());
        // A second, new reader opened on the same file shows the night colour again, so the style
        // choice outlives the first activity.
        assertEquals(night, ((ColorDrawable) openFile(book).findViewById(R.id.page_container).getBackground()).getColor());
    }

    @Test
    public void theFirstPageIsBookmarkedFromTheToolbar() throws Exception {
        EpubActivity reader = openFile(copyBook("reader_book.epub"));
        reader.findViewById(R.id.ib_right).performClick();
        // The toolbar button shows a popup, which the application shadow returns as its latest
        // popup; its markTv item adds a bookmark for the current page.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.markTv).performClick();
        assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePreviousPageButtonOnTheFirstPageStaysOnIt() throws Exception {
        EpubActivity reader = openFile(copyBook("reader_book.epub"));
        RecyclerView pager = reader.findViewById(R.id.document_pager);
        // Page 0 is made the current page before the button is pressed.
        pager.scrollToPosition(0);
        settle();
        reader.findViewById(R.id.ib_prev_page).performClick();
        // One second of looper time lets any scroll the button starts run to its end before the
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void aRequestedChapterPageIsMarkedLoading() throws Exception {
        EpubActivity reader = openFile(copyBook("reader_book.epub"));
        RecyclerView pager = reader.findViewById(R.id.document_pager);
        EpubPageAdapter pages = (EpubPageAdapter) pager.getAdapter();
        // The replacement is a FILE page that holds only the first page's chapter file and no
        // laid-out content.
        EpubPage chapter = new EpubPage();
        chapter.setType(EpubPage.PageType.FILE);
        chapter.setFile(pages.getPage(0).getData().getFile());
        pages.replacePage(0, Resource2.create(chapter));
        // Binding the replaced position straight through the adapter, with a freshly created
        // holder, is what flags that page's resource as loading.
        pages.onBindViewHolder(pages.onCreateViewHolder(pager, 0), 0);
        assertTrue(pages.getPage(0).isLoading());
    }

    @Test
    public void fileOfAnotherFormatIsRefused() throws Exception {
        // Three arbitrary bytes under a .doc name make a file the reader must refuse; the toast
        // text is compared exactly and the activity must be finishing.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.doc");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        EpubActivity reader = Robolectric.buildActivity(EpubActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        settle();
        assertEquals("此格式暂不支持", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    /** The text of a laid-out page, without spaces. */
    static class PageBookMarkHelperText {
        /**
         * Walks the page's text lines and each line's words in order, trimming each word before
         * appending it.
         */
        static String of(EpubPage page) {
            StringBuilder text = new StringBuilder();
            for (com.elnoren.reader.epub.nativeapi.TextLineInfo line : page.getPageInfo().textInfo.lineArr) {
                for (com.elnoren.reader.epub.nativeapi.WordInfo word : line.wordArr) {
                    text.append(word.toWord().trim());
                }
            }
            return text.toString();
        }
    }
}
