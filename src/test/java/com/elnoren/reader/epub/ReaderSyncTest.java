/*
 * Robolectric tests of mark and font sync against a LocalServer with canned replies. Opening the
 * signed-in book fetches bookmark and label versions and lists, stores server marks, pushes local
 * changes and applies server deletions, and the font picker lists the server's fonts. Later tests
 * call PageMarkSyncer and BookMarkSyncManager directly with a main-looper Handler that records
 * each reply's arg1 and object class. They check the codes sent for success, refusal and an
 * unreachable server, and that the LocalIdUtil sync versions stay 0 when a pull fails. setUp signs
 * in as p1 and copies the book. tearDown stops the server and deletes the book's bookmarks and
 * page marks from the shared MarkDatabase, so the next test starts without them.
 */
package com.elnoren.reader.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.TestSession;
import com.elnoren.reader.BookMarkSyncManager;
import com.elnoren.reader.PageMarkSyncer;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.db.MarkDatabase;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.util.FileHasher;
import com.elnoren.reader.util.LocalIdUtil;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Opening a book while signed in syncs its bookmarks and notes; its font choice lists the server's fonts. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSyncTest {

    private LocalServer server;
    /**
     * Hash of the copied book; the marks these tests store, query and delete are keyed by it.
     */
    private String bookId;
    private File book;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty("elnoren.host", server.url());
        Context context = RuntimeEnvironment.getApplication();
        TestSession.signIn("1001", "p1", null);
        book = EpubActivityTest.copyBook("reader_book.epub");
        // Computed with the same call and size argument as MarkSelectionTest, so both test classes
        // address the same records.
        bookId = FileHasher.hashFile(book, 4 * 1024 * 1024);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("elnoren.host");
        // The mark database outlives a test: the book's marks are not left for the other reader tests.
        MarkDatabase database = MarkDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (BookMarks mark : database.getBookMarks(bookId)) {
            database.removeBookMark(mark);
        }
        for (PageMark mark : database.queryMarks(bookId)) {
            database.deleteMark(bookId, mark.getUuid());
        }
    }

    private EpubActivity openBook() throws Exception {
        // Builds the reader straight from a VIEW intent of the copied file. Two settle calls,
        // about four seconds of real time, let the sync chain started on open run through its
        // requests and stores.
        EpubActivity reader = Robolectric.buildActivity(EpubActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup().get();
        EpubActivityTest.settle();
        EpubActivityTest.settle();
        return reader;
    }

    /**
     * Matches the server's log by prefix. The assertions show entries as "METHOD path?query" for
     * GETs and "METHOD path", a newline, then the body for POSTs.
     */
    private boolean sent(String start) {
        for (String request : server.requests()) {
            if (request.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void serverBookmarkIsStoredForTheBook() throws Exception {
        // The version list names u7 at version 2 and not deleted. The list reply then carries u7's
        // full record, with content "The south river", for this book and user p1.
        server.put("/apis/bookmark/getBookmarksVersion", "{\"result\":1,\"data\":{\"lastValue\":9,\"lastPage\":1,"
                + "\"list\":[{\"\":7,\"deleted\":0,\"modifyTime\":5,\"version\":2,\"uuid\":\"u7\"}]}}");
        server.put("/apis/bookmark/getBookmarkList", "{\"result\":1,\"data\":{\"list\":[{\"bookId\":\"" + bookId
                + "\",\"puid\":\"p1\",\"contentId\":3,\"createTime\":5,\"deleted\":0,\"fileId\":1,\"uuid\":\"u7\","
                + "\"version\":2,\"content\":\"The south river\",\"offset\":4}]}}");
        openBook();

        // The version request is a GET whose query carries the signed-in puid p1.
        assertTrue(sent("GET /apis/bookmark/getBookmarksVersion?puid=p1"));
        assertEquals("The south river", bookmark("u7").getContent());
    }

    /** The book's stored bookmark with this uuid, null if there is none. */
    private BookMarks bookmark(String uuid) {
        // Scans the stored bookmarks of the book for a matching uuid.
        for (BookMarks mark : MarkDatabase.getInstance(RuntimeEnvironment.getApplication()).getBookmarks(bookId)) {
            if (uuid.equals(mark.getUuid())) {
                return mark;
            }
        }
        return null;
    }

    /**
     * Stores a bookmark of this book for p1 at version 1 with the given pending operation; its
     * content is the uuid so records are easy to tell apart.
     */
    private BookMarks localBookmark(String uuid, BookMarks.OPERATION operation) {
        BookMarks mark = new BookMarks();
        mark.setUuid(uuid);
        mark.setBookId(bookId);
        mark.setUserId("p1");
        mark.setContent(uuid);
        mark.setVersion(1);
        mark.setOperation(operation.ordinal());
        MarkDatabase.getInstance(RuntimeEnvironment.getApplication()).saveBookMark(mark);
        return mark;
    }

    @Test
    public void localChangesArePushedAndServerDeletionsApplied() throws Exception {
        // kept has a pending MODIFY and gone has none, while the server's version list reports
        // gone as deleted at version 2.
        localBookmark("kept", BookMarks.OPERATION.MODIFY);
        localBookmark("gone", BookMarks.OPERATION.DEFAULT);
        server.put("/apis/bookmark/getBookmarksVersion", "{\"result\":1,\"data\":{\"lastValue\":9,\"lastPage\":1,"
                + "\"list\":[{\"\":4,\"deleted\":1,\"modifyTime\":5,\"version\":2,\"uuid\":\"gone\"}]}}");
        server.put("/apis/bookmark/uploadBookmark", "{\"result\":1}");
        openBook();

        // After the open, the local change was pushed and kept's operation is back to DEFAULT, and
        // the bookmark the server deleted is gone locally.
        assertTrue(sent("POST /apis/bookmark/uploadBookmark"));
        assertEquals(null, bookmark("gone"));
        assertEquals(BookMarks.OPERATION.DEFAULT.ordinal(), bookmark("kept").getOperation());
    }

    @Test
    public void unchangedServerMarkOfALaterLocalMarkIsNotFetchedAgain() throws Exception {
        // Bookmark b and note nb get fileId 1, while a and na keep 0, and all four are at version
        // 1.
        localBookmark("a", BookMarks.OPERATION.DEFAULT);
        BookMarks later = localBookmark("b", BookMarks.OPERATION.DEFAULT);
        later.setFileId(1);
        MarkDatabase.getInstance(RuntimeEnvironment.getApplication()).saveBookMark(later);
        for (String uuid : new String[]{"na", "nb"}) {
            PageMark mark = new PageMark();
            mark.setUuid(uuid);
            mark.setBookId(bookId);
            mark.setUserId("p1");
            mark.setFileId(uuid.equals("nb") ? 1 : 0);
            mark.setVersion(1);
            MarkDatabase.getInstance(RuntimeEnvironment.getApplication()).insertMark(mark);
        }
        // The server reports b and nb at version 1, the same version as stored locally.
        server.put("/apis/bookmark/getBookmarksVersion", "{\"result\":1,\"data\":{\"lastValue\":9,\"lastPage\":1,"
                + "\"list\":[{\"\":7,\"deleted\":0,\"modifyTime\":5,\"version\":1,\"uuid\":\"b\"}]}}");
        server.put("/apis/label/getLabelsVersion", "{\"result\":1,\"data\":{\"lastValue\":9,\"lastPage\":1,"
                + "\"list\":[{\"\":8,\"deleted\":0,\"modifyTime\":5,\"version\":1,\"uuid\":\"nb\"}]}}");
        server.put("/apis/bookmark/getBookmarkList", "{\"result\":1,\"data\":{\"list\":[]}}");
        server.put("/apis/label/getLabelList", "{\"result\":1,\"data\":{\"list\":[]}}");
        openBook();

        // Both list requests are still sent, but with an empty ids parameter, so the unchanged
        // marks are not fetched again.
        assertTrue(sent("POST /apis/bookmark/getBookmarkList\npuid=p1&ids=&"));
        assertTrue(sent("POST /apis/label/getLabelList\npuid=p1&ids=&"));
    }

    @Test
    public void failedVersionReplyIsNotAskedAgainAndAgain() throws Exception {
        // Both version requests are refused with result 0, while the list requests would succeed.
        server.put("/apis/bookmark/getBookmarksVersion", "{\"result\":0,\"msg\":\"busy\"}");
        server.put("/apis/label/getLabelsVersion", "{\"result\":0,\"msg\":\"busy\"}");
        server.put("/apis/bookmark/getBookmarkList", "{\"result\":1,\"data\":{\"list\":[]}}");
        server.put("/apis/label/getLabelList", "{\"result\":1,\"data\":{\"list\":[]}}");
        openBook();

        // Counts GETs to either version endpoint over a full open; 2 means one request each, with
        // no retries after the refusal.
        int asked = 0;
        for (String request : server.requests()) {
            asked += request.startsWith("GET /apis/bookmark/getBookmarksVersion")
                    || request.startsWith("GET /apis/label/getLabelsVersion") ? 1 : 0;
        }
        assertEquals(2, asked);
    }

    @Test
    public void serverNoteGetsItsTextFromTheBook() throws Exception {
        // The server label n8 gives only positions (fileId 0, contentId 1, offset 4, and
        // contentId2 1, offset2 14) and no content field.
        server.put("/apis/label/getLabelsVersion", "{\"result\":1,\"data\":{\"lastValue\":9,\"lastPage\":1,"
                + "\"list\":[{\"\":8,\"deleted\":0,\"modifyTime\":5,\"version\":1,\"uuid\":\"n8\"}]}}");
        server.put("/apis/label/getLabelList", "{\"result\":1,\"data\":{\"list\":[{\"bookId\":\"" + bookId
                + "\",\"puid\":\"p1\",\"createTime\":5,\"modifyTime\":5,\"deleted\":0,\"uuid\":\"n8\",\"version\":1,"
                + "\"type\":1,\"fileId\":0,\"fileId2\":0,\"contentId\":1,\"contentId2\":1,\"offset\":4,\"offset2\":14}]}}");
        openBook();

        assertTrue(sent("POST /apis/label/getLabelList"));
        PageMark note = null;
        for (PageMark mark : MarkDatabase.getInstance(RuntimeEnvironment.getApplication()).getPageMarks(bookId)) {
            note = "n8".equals(mark.getUuid()) ? mark : note;
        }
        // The stored note's content "north river" must therefore have been filled in from the
        // book's text at that position.
        assertEquals("north river", note.getContent());
    }

    @Test
    public void fontChoiceOpensPickerWithTheServerFonts() throws Exception {
        // One server font, Song, whose download link points at the local server.
        server.put("/apis/font/getBookFont", "{\"msg\":\"success\",\"data\":{\"list\":[{\"id\":3,"
                + "\"name\":\"Song\",\"suffix\":\".ttf\",\"objectId\":\"f3\",\"fileSize\":2048,"
                + "\"downloadLink\":\"" + server.url() + "/files/song.ttf\"}]}}");
        EpubActivity reader = openBook();
        // The font name row in the reader's settings starts FontSettingActivity, and the started
        // intent is used to build the picker.
        reader.findViewById(R.id.fontSetNameTv).performClick();
        Intent picker = Shadows.shadowOf(reader).getNextStartedActivity();
        assertEquals(FontSettingActivity.class.getName(), picker.getComponent().getClassName());

        FontSettingActivity fonts = Robolectric.buildActivity(FontSettingActivity.class, picker).setup().get();
        EpubActivityTest.settle();
        // The picker asks for the first page of ten fonts for p1.
        assertTrue(sent("GET /apis/font/getBookFont?puid=p1&page=1&pageSize=10"));
        RecyclerView list = fonts.findViewById(R.id.recyclerView);
        // The one server font leads to two rows in the picker's list.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void fontReplyMissingAFieldHidesTheLoadingOnTheMainThread() throws Exception {
        // The single font entry has only an id and a name, with no suffix, download link or size.
        server.put("/apis/font/getBookFont", "{\"msg\":\"success\",\"data\":{\"list\":[{\"id\":3,\"name\":\"Song\"}]}}");
        // The picker is only created, not started or resumed, and the loading view is read
        // straight away.
        FontSettingActivity fonts = Robolectric.buildActivity(FontSettingActivity.class).create().get();
        android.view.View loading = fonts.findViewById(R.id.pb_loading);
        // Waits up to about one second for the request and then 500 ms more for the reply, with
        // the main looper not yet idled.
        for (int i = 0; i < 100 && !sent("GET /apis/font/getBookFont"); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(500);
        // The reply is parsed on the network thread; the view may change only once the main thread runs.
        assertEquals(android.view.View.VISIBLE, loading.getVisibility());
        EpubActivityTest.settle();
        assertEquals(android.view.View.GONE, loading.getVisibility());
    }

    /** Records "arg1:type" of each message the sync sends to its handler. */
    private final List<String> replies = new ArrayList<>();

    /**
     * Runs on the main looper, so replies land in the list only while settle idles it.
     */
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(msg.arg1 + ":" + msg.obj.getClass().getSimpleName());
        }
    };

    /**
     * Stores a note of this book for p1 at version 1 with the given pending operation.
     */
    private PageMark localNote(String uuid, PageMark.OPERATION operation) {
        PageMark mark = new PageMark();
        mark.setUuid(uuid);
        mark.setBookId(bookId);
        mark.setUserId("p1");
        mark.setVersion(1);
        mark.setOperation(operation.ordinal());
        MarkDatabase.getInstance(RuntimeEnvironment.getApplication()).insertMark(mark);
        return mark;
    }

    @Test
    public void failedUploadIsReportedToTheHandler() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first note and bookmark are pushed while the server has no reply set for their
        // upload paths.
        PageMarkSyncer.create(context).submitMark(localNote("n1", PageMark.OPERATION.DEFAULT), recorder);
        BookMarkSyncManager.getInstance(context).pushAndNotify(localBookmark("b1", BookMarks.OPERATION.DEFAULT), recorder);
        EpubActivityTest.settle();
        // The second pair is pushed after the server is stopped, so the requests reach no server.
        server.stop();
        PageMarkSyncer.create(context).submitMark(localNote("n2", PageMark.OPERATION.DEFAULT), recorder);
        BookMarkSyncManager.getInstance(context).pushAndNotify(localBookmark("b2", BookMarks.OPERATION.DEFAULT), recorder);
        EpubActivityTest.settle();

        // an error status first, then no server at all
        java.util.Collections.sort(replies);
        assertEquals("[0:BookMarks, 0:BookMarks, 0:PageMark, 0:PageMark]", replies.toString());
    }

    @Test
    public void deletedNoteIsRemovedOnceTheServerTakesTheDeletion() throws Exception {
        // With result 1 for the label upload, a note pending DELETE is reported with arg1 2.
        server.put("/apis/label/uploadLabel", "{\"result\":1}");
        PageMarkSyncer.create(RuntimeEnvironment.getApplication())
                .submitMark(localNote("gone", PageMark.OPERATION.DELETE), recorder);
        EpubActivityTest.settle();

        assertEquals("[2:PageMark]", replies.toString());
        // After the accepted deletion the note no longer appears among the book's stored marks.
        for (PageMark mark : MarkDatabase.getInstance(RuntimeEnvironment.getApplication()).queryMarks(bookId)) {
            assertNotEquals("gone", mark.getUuid());
        }
    }

    @Test
    public void failedSyncRequestEndsTheSyncWithoutSavingProgress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // no version answer at all
        PageMarkSyncer.create(context).pullLabelVersions(context, "", bookId, recorder);
        BookMarkSyncManager.getInstance(context).syncLabelVersions(context, "", bookId, recorder);
        EpubActivityTest.settle();
        assertEquals(2, replies.size());

        // versions answered, but no mark list
        server.put("/apis/bookmark/getBookmarksVersion", "{\"result\":1,\"data\":{\"lastValue\":9,\"lastPage\":1,"
                + "\"list\":[{\"\":7,\"deleted\":0,\"modifyTime\":5,\"version\":2,\"uuid\":\"u7\"}]}}");
        server.put("/apis/label/getLabelsVersion", "{\"result\":1,\"data\":{\"lastValue\":9,\"lastPage\":1,"
                + "\"list\":[{\"\":8,\"deleted\":0,\"modifyTime\":5,\"version\":1,\"uuid\":\"n8\"}]}}");
        // In the second round both versions are answered, but neither list endpoint has a reply
        // set.
        PageMarkSyncer.create(context).pullLabelVersions(context, "", bookId, recorder);
        BookMarkSyncManager.getInstance(context).syncLabelVersions(context, "", bookId, recorder);
        EpubActivityTest.settle();
        java.util.Collections.sort(replies);
        // All four replies from both rounds carry arg1 3. Neither stored sync version moved from
        // 0, so the lastValue 9 from the versions was not saved.
        assertEquals("[3:BookMarks, 3:BookMarks, 3:PageMark, 3:PageMark]", replies.toString());
        assertEquals(0, LocalIdUtil.getPageMarkVersion(context, bookId));
        assertEquals(0, LocalIdUtil.getBookMarkVersion(context, bookId));
    }

    @Test
    public void refusedMarkListDoesNotSaveSyncProgress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.put("/apis/bookmark/getBookmarksVersion", "{\"result\":1,\"data\":{\"lastValue\":9,\"lastPage\":1,"
                + "\"list\":[{\"\":7,\"deleted\":0,\"modifyTime\":5,\"version\":2,\"uuid\":\"u7\"}]}}");
        server.put("/apis/label/getLabelsVersion", "{\"result\":1,\"data\":{\"lastValue\":9,\"lastPage\":1,"
                + "\"list\":[{\"\":8,\"deleted\":0,\"modifyTime\":5,\"version\":1,\"uuid\":\"n8\"}]}}");
        // Versions are answered, but both list requests are refused with result 0.
        server.put("/apis/bookmark/getBookmarkList", "{\"result\":0,\"msg\":\"busy\"}");
        server.put("/apis/label/getLabelList", "{\"result\":0,\"msg\":\"busy\"}");
        PageMarkSyncer.create(context).pullLabelVersions(context, "", bookId, recorder);
        BookMarkSyncManager.getInstance(context).syncLabelVersions(context, "", bookId, recorder);
        EpubActivityTest.settle();

        // Each pull reports once, and neither stored sync version takes the lastValue 9.
        assertEquals(2, replies.size());
        assertEquals(0, LocalIdUtil.getPageMarkVersion(context, bookId));
        assertEquals(0, LocalIdUtil.getBookMarkVersion(context, bookId));
    }
}
