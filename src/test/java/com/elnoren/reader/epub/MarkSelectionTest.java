/*
 * Robolectric tests of text marks in the EPUB reader. A long press and drag over the first page's
 * text selects words; the popup's underline or note item then stores a PageMark, draws it on the
 * page and uploads it to a LocalServer. Other tests toggle a bookmark while the server refuses
 * uploads and open a media file through a content URI. setUp points the elnoren.host property at
 * the local server, signs in, and removes the stored bookmarks for the book. It then opens the
 * book through a VIEW intent and keeps the first page's PageView and the words of its second text
 * line. touch, select and selectFiveWords send touch events at those words' coordinates, while
 * uploaded and toggleBookmark poll the server's request log with real sleeps.
 */
package com.elnoren.reader.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.db.MarkDatabase;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.util.TextSelectionHelper;
import com.elnoren.reader.epub.widget.PageView;
import com.elnoren.reader.util.FileHasher;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** A long press on the page's text selects words; the popup's underline or note stores, shows and uploads the mark. */
@RunWith(RobolectricTestRunner.class)
public class MarkSelectionTest {

    private LocalServer server;
    /**
     * Hash of the copied book file, used as the key for every MarkDatabase query in these tests.
     */
    private String bookId;
    private EpubActivity reader;
    private PageView page;
    /**
     * Words of the first page's second text line (index 1); their x and y give the touch
     * positions.
     */
    private WordInfo[] line;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        // The host property is set before the reader is built, so the requests these tests check
        // arrive at the local server; tearDown clears it again.
        System.setProperty("elnoren.host", server.url());
        // Canned success reply for mark uploads, with result 1 and uuid m1.
        server.put("/apis/label/uploadLabel", "{\"result\":1,\"data\":{\"modifyTime\":9,\"version\":1,\"deleted\":0,\"uuid\":\"m1\"}}");
        TestSession.signIn("1001", "p1", null);
        File book = EpubActivityTest.copyBook("reader_book.epub");
        // The book's hash is taken with 4 * 1024 * 1024 as the second argument, and the result is
        // the id under which its marks are stored and queried.
        bookId = FileHasher.hashFile(book, 4 * 1024 * 1024);
        // Marks stay in the database across tests: the book opens with none of this user's bookmarks.
        MarkDatabase database = MarkDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (BookMarks mark : database.getBookMarks(bookId)) {
            database.removeBookMark(mark);
        }
        reader = Robolectric.buildActivity(EpubActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup().get();
        EpubActivityTest.settle();
        RecyclerView pager = reader.findViewById(R.id.document_pager);
        // The first page's holder exists because settle gave the pager time to lay out; its
        // PageView is the view that receives the touch events.
        page = pager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.page_view);
        line = page.getEpubPage().getPageInfo().textInfo.lineArr[1].wordArr;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("elnoren.host");
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both now. Idling afterwards runs anything the view posted
        // while handling the event, such as a long-press callback.
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses at the first point, drags to the second and lets go: the popup shown then, if any. */
    private PopupWindow select(float x, float y, float toX, float toY) {
        // One second of looper time between the down and the move lets a long press be detected
        // before the drag starts.
        touch(MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        // The latest popup of the whole application is returned, so when this selection shows none
        // the result can be a popup from an earlier call, or null if none has been shown yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private PopupWindow selectFiveWords() {
        // Pressing just off the first word's x and y and releasing just off the fifth word's spans
        // words 0 through 4 of the line.
        return select(line[0].x + 1, line[0].y + 2, line[4].x + 1, line[4].y + 2);
    }

    /** Waits up to 15 s for the mark's upload to reach the server stand-in. */
    private boolean uploaded() throws Exception {
        // The log is checked before each sleep, so an upload already recorded returns at once.
        // Idling each round lets the upload's main-thread callbacks run.
        for (int i = 0; i < 1500; i++) {
            for (String request : server.requests()) {
                if (request.startsWith("POST /apis/label/uploadLabel")) {
                    return true;
                }
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    /** Taps the toolbar's bookmark button and the popup's add/delete item, then waits for the upload's answer. */
    private void toggleBookmark(int uploads) throws Exception {
        reader.findViewById(R.id.ib_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.markTv).performClick();
        // The count includes earlier upload POSTs, so a second toggle passes 2 and waits for one
        // more. After about 15 s it goes on without failing, and the test's assertions decide.
        for (int i = 0; i < 1500 && server.requests().stream().filter(r -> r.startsWith("POST /apis/bookmark/uploadBookmark")).count() < uploads; i++) {
            Thread.sleep(10);
        }
        EpubActivityTest.settle();
    }

    private List<PageMark> marks() {
        // Page marks (underlines and notes) stored for this book.
        return MarkDatabase.getInstance(RuntimeEnvironment.getApplication()).getPageMarks(bookId);
    }

    @Test
    public void longPressSelectsWordsAndUnderlineStoresShowsAndUploadsTheMark() throws Exception {
        // A long press below the text selects nothing: no popup.
        assertNull(select(line[0].x + 1, page.getHeight() - 2, line[0].x + 1, page.getHeight() - 2));

        PopupWindow popup = selectFiveWords();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.drawLineTv).performClick();
        EpubActivityTest.settle();

        // Joining toWord of words 0 to 4 with no separator gives the text the stored mark must
        // carry as its content.
        String selected = "";
        for (int i = 0; i < 5; i++) {
            selected += line[i].toWord();
        }
        assertEquals(1, marks().size());
        assertEquals(selected, marks().get(0).getContent());
        // The PageView's own mark list holding one entry shows the new underline is drawn on the
        // page as well as stored.
        assertEquals(1, page.getMarkList().size());
        assertTrue(uploaded());
    }

    @Test
    public void aBookmarkDeletedWhileTheServerRefusesTheUploadStaysDeleted() throws Exception {
        // Every bookmark upload is answered with result 0. The first toggle adds a bookmark, the
        // second deletes it, and each waits for its own upload.
        server.put("/apis/bookmark/uploadBookmark", "{\"result\":0}");
        toggleBookmark(1);
        toggleBookmark(2);
        MarkDatabase database = MarkDatabase.getInstance(RuntimeEnvironment.getApplication());
        BookMarks deleted = database.getBookMarks(bookId).get(0);
        // The refused deletion stays as a stored record whose operation is DELETE, rather than the
        // bookmark coming back.
        assertEquals(BookMarks.OPERATION.DELETE.ordinal(), deleted.getOperation());
        // The leftover record is removed so later tests open the book without it.
        database.removeBookMark(deleted);
    }

    @Test
    public void aMediaFileOfTheBookOpensInAViewerThroughAContentUriWithItsType() throws Exception {
        // The clip file is not created here; only its path is passed. Mapping mp4 in the shadow
        // MimeTypeMap lets its type be looked up as video/mp4.
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        TextSelectionHelper.getInstance(reader).openMediaFile(reader.getApplication().getBaseContext(), clip.getPath());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The viewer intent carries a content URI, not a file URI, and the mapped MIME type.
        assertEquals("content", open.getData().getScheme());
        assertEquals("video/mp4", open.getType());
    }

    @Test
    public void noteOnASelectionIsWrittenInTheEditorAndStoredWithItsMark() throws Exception {
        MainTabActivityTest.bindAccountService(RuntimeEnvironment.getApplication());
        // Canned reply for the note commit the editor sends on save.
        server.put("/noteCommit", "{\"result\":1,\"data\":{\"version\":2,\"updateTime\":1700000000000}}");
        selectFiveWords().getContentView().findViewById(R.id.writeNoteTv).performClick();
        // The note item starts CreateNoteActivity for a result. Its intent is used both to build
        // the editor and to hand the result back to the reader.
        ShadowActivity.IntentForResult open = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(CreateNoteActivity.class.getName(), open.intent.getComponent().getClassName());

        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, open.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The editor opens the note to read; a tap on its title starts editing.
        editor.findViewById(com.elnoren.mobile.R.id.tvNoteTitle).performClick();
        ((EditText) editor.findViewById(com.elnoren.mobile.R.id.etTitle)).setText("River words");
        TestSession.resetTapClock();
        editor.findViewById(com.elnoren.mobile.R.id.btnRight).performClick();
        // Polls for up to about 15 s until the save tap finishes the editor, idling the looper so
        // the editor's callbacks run.
        for (int i = 0; i < 1500 && !editor.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The editor's result code and data are handed to the reader by hand, as if the editor had
        // returned to it.
        shadowOf(reader).receiveResult(open.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        EpubActivityTest.settle();

        String noteId = null;
        // Keeps the last non-null noteId among the book's marks; at least one mark must carry a
        // non-empty id.
        for (PageMark mark : marks()) {
            noteId = mark.getNoteId() != null ? mark.getNoteId() : noteId;
        }
        assertTrue(noteId != null && !noteId.isEmpty());
        // Handling the result makes the reader start ShowNoteActivity with the new note's id as
        // the noteId extra.
        Intent shown = shadowOf(reader).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(noteId, shown.getStringExtra("noteId"));
        assertTrue(uploaded());
    }
}
