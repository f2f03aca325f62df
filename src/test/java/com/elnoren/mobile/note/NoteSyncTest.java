/*
 * Syncs notebooks and notes between the local store and a local server when the notes tab is
 * opened. Setup signs the user in itself instead of using TestSession.serveSignedIn. The first
 * test pushes local changes and pulls remote ones, then checks that a second round re-sends
 * nothing the server already took. The second test checks that a note with a short cid is
 * committed under a new 36-character cid, which the note also keeps locally. The other two run
 * NoteSyncTask2 directly, with a custom notebook-list handler. One checks that a failed page is
 * asked for again on the next sync, the other that syncs started while one runs are refused.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.stub.LocalServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Coming back to the notes tab counts the notes out of step; a few make it sync the notebooks,
 * then the notes, both ways. A notebook the server refused is pushed again; what it took is not.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest {
    /**
     * REMOTE_NOTE exists only on the server, and LOCAL_NOTE exists only in the local store.
     */
    private static final String REMOTE_NOTE = "aaaaaaaa-0000-0000-0000-000000000001";
    private static final String LOCAL_NOTE = "bbbbbbbb-0000-0000-0000-000000000002";
    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The server is started here by hand and its address is written to the host property the
        // app reads. The account service is bound before signIn.
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        context = RuntimeEnvironment.getApplication();
        MainTabActivityTest.bindAccountService(context);
        TestSession.signIn("1001", "2002", "alice");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void notebooksAndNotesSyncBothWays() throws Exception {
        // A notebook made in the notes list whose upload the server refuses.
        server.put("/noteBookSave", "{\"result\":0,\"errorMsg\":\"busy\"}");
        Intent listIntent = ActivityLauncher.buildIntent(context, new Intent(context, NoteListFragment.class));
        FragmentContainerActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, listIntent).setup().get();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // The "new folder" menu entry is found by its text and clicked. It starts the editing
        // screen in a second FragmentContainerActivity.
        list.getWindow().getDecorView().findViewsWithText(found, context.getString(R.string.menu_group_list_new_folder), android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        FragmentContainerActivity edit = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.editName)).setText("Trips");
        edit.findViewById(R.id.btnRight).performClick();
        // The notebook upload goes out as a GET. Waiting for it to be sent ensures the notebook
        // exists locally before the sync runs.
        await("GET /noteBookSave?", "Trips");
        Note local = new Note();
        local.setCid(LOCAL_NOTE);
        local.setTitle("Packing list");
        // Edit status 1 marks the note for upload, and its commit answer sets version 2.
        local.setEditStatus(1);
        NoteDao.getInstance(context).saveNote(local);
        // One page serves as both the note list and the version list. It offers the remote note at
        // version 1.
        String page = "{\"result\":1,\"data\":{\"pageCount\":1,\"realCount\":1,\"lastUpdateTime\":9,\"list\":["
                + "{\"noteCid\":\"" + REMOTE_NOTE + "\",\"cid\":\"" + REMOTE_NOTE + "\",\"version\":1,\"title\":\"Written on the web\"}]}}";
        server.put("/groupsDynamic", "{\"result\":1,\"data\":{\"list\":[]}}");
        server.put("/noteList", page);
        server.put("/noteVersions", page);
        server.put("/noteBookList", "{\"result\":1,\"data\":{\"pageCount\":1,\"list\":[{\"cid\":\"nb-remote\",\"name\":\"Recipes\",\"version\":1}]}}");
        server.put("/updateNoteBook", "{\"result\":1,\"data\":{\"notebook\":{\"version\":4}}}");
        server.put("/noteCommit", "{\"result\":1,\"data\":{\"version\":2}}");

        ViewGroup tabs = openNotesTabTwice();
        Note remote = null;
        // Waits until the remote note has been pulled and the local note has been committed.
        for (int i = 0; i < 1500 && (remote == null || NoteDao.getInstance(context).getNote(LOCAL_NOTE).getVersion() != 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            remote = NoteDao.getInstance(context).getNote(REMOTE_NOTE);
        }
        assertEquals("Written on the web", remote.getTitle());
        assertEquals(2, NoteDao.getInstance(context).getNote(LOCAL_NOTE).getVersion());
        assertEquals("Recipes", NoteBookDao.getInstance(context).getNoteBook("nb-remote").getName());
        // Version 4 comes from the updateNoteBook answer, so the notebook the server refused
        // earlier was sent again during the sync.
        assertEquals(4, NoteBookDao.getInstance(context).getNoteBookByName(null, "Trips").getVersion());
        String requests = server.requests().toString();
        // indexOf finds first occurrences in the joined request list, so the notebook list must be
        // asked for before the note versions.
        assertTrue(requests, requests.indexOf("GET /noteBookList?") < requests.indexOf("GET /noteVersions?"));
        // Remote notes are fetched by POST /noteList, naming their cids.
        assertTrue(requests, requests.contains("POST /noteList?") && requests.contains("noteCids=" + REMOTE_NOTE));

        // Back on the tab after a change on the web: what the server took is in step and not sent again.
        String edited = page.replace("\"version\":1,\"title\":\"Written", "\"version\":2,\"title\":\"Edited");
        server.put("/noteList", edited);
        server.put("/noteVersions", edited);
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        for (int i = 0; i < 1500 && !"Edited on the web".equals(NoteDao.getInstance(context).getNote(REMOTE_NOTE).getTitle()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // About one more second of idling gives any late duplicate request time to appear before
        // the counts are taken.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An empty part counts every request with that start, because contains("") is always true.
        assertEquals(2, count("GET /noteBookList?", ""));
        // The local note was committed once in all. Its second sync found it in step and did not
        // send it again.
        assertEquals(server.requests().toString(), 1, count("POST /noteCommit?", LOCAL_NOTE));
        assertEquals(server.requests().toString(), 1, count("GET /updateNoteBook?", "Trips"));
    }

    @Test
    public void aNoteWithAShortCidIsCommittedUnderTheCidItKeeps() throws Exception {
        // A pending note from an older version whose cid is not a 36-character id gets a new one.
        Note local = new Note();
        local.setCid("old-note-7");
        local.setTitle("Old packing list");
        local.setEditStatus(1);
        NoteDao.getInstance(context).saveNote(local);
        String page = "{\"result\":1,\"data\":{\"pageCount\":1,\"realCount\":0,\"lastUpdateTime\":9,\"list\":[]}}";
        server.put("/groupsDynamic", "{\"result\":1,\"data\":{\"list\":[]}}");
        server.put("/noteList", page);
        server.put("/noteVersions", page);
        server.put("/noteBookList", "{\"result\":1,\"data\":{\"pageCount\":1,\"list\":[]}}");
        server.put("/noteCommit", "{\"result\":1,\"data\":{\"version\":2}}");

        openNotesTabTwice();
        // Waits for any commit, since the new cid is not known beforehand.
        await("POST /noteCommit?", "");
        Note kept = null;
        for (int i = 0; i < 1500 && (kept == null || kept.getVersion() != 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // The note is found by title, because its cid changes during the sync.
            List<Note> found = NoteDao.getInstance(context).getNotes("Old packing list");
            kept = found.isEmpty() ? null : found.get(0);
        }
        assertEquals(2, kept.getVersion());
        // 36 is the length of a standard UUID string: 32 hex digits plus 4 hyphens.
        assertEquals(36, kept.getCid().length());
        // The server is told the same cid the note keeps here.
        assertEquals(server.requests().toString(), 1, count("POST /noteCommit?", "cid=" + kept.getCid()));
    }

    @Test
    public void aNotebookPageThatFailedIsAskedForAgainNextSync() throws Exception {
        // Three pages of notebooks; the middle one fails the first time it is asked for.
        final List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        answerNoteBookList(query -> {
            asked.add(query);
            // The regex takes the digits after "page=" at the start of the query or after an "&".
            // For example, "lastUpdateTime=0&page=2" gives "2".
            String page = query.replaceAll("(^|.*&)page=(\\d+).*", "$2");
            // Only the second request of all fails, and only if it asks for page 2. The same page
            // asked for later is answered normally.
            return "2".equals(page) && asked.size() == 2 ? "{\"result\":0}"
                    : "{\"result\":1,\"data\":{\"pageCount\":3,\"lastUpdateTime\":9,\"list\":[{\"cid\":\"nb-" + page
                    + "\",\"name\":\"Book " + page + "\",\"version\":1}]}}";
        });
        for (int run = 0; run < 2; run++) {
            awaitNotebookSync(startNotebookSync());
        }
        // Six requests means three per run. The fourth, the second run's first, must start again
        // at page 1 with lastUpdateTime=0 rather than the 9 the pages report.
        assertEquals(asked.toString(), 6, asked.size());
        assertTrue(asked.toString(), asked.get(3).contains("lastUpdateTime=0&page=1"));
    }

    @Test
    public void aNotebookSyncRefusedWhileOneRunsDoesNotLetAThirdOneIn() throws Exception {
        // The first sync's notebook list answers only once released.
        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        final List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        answerNoteBookList(query -> {
            asked.add(query);
            try {
                // The handler thread blocks here for up to 20 seconds, which keeps the first sync
                // in progress until release.
                release.await(20, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return "{\"result\":1,\"data\":{\"pageCount\":1,\"lastUpdateTime\":9,\"list\":[]}}";
        });
        Object[] first = startNotebookSync();
        // Waits, without idling the looper, until the first sync's request reaches the server, so
        // the second one starts while the first is in progress.
        for (int i = 0; i < 1500 && asked.isEmpty(); i++) {
            Thread.sleep(10);
        }
        Object[] second = startNotebookSync();
        awaitNotebookSync(second);
        // The third starts after the second has been refused but while the first is still blocked.
        Object[] third = startNotebookSync();
        // Waits up to about 3 seconds. The value is read before release, so it reflects a sync
        // started while the first still ran.
        for (int i = 0; i < 300 && third[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object thirdWhileFirstRan = third[0];
        release.countDown();
        awaitNotebookSync(first);
        assertEquals("false", second[0]);
        assertEquals("false", thirdWhileFirstRan);
        assertEquals("true", first[0]);
        // A single notebook list request shows that neither refused sync reached the server.
        assertEquals(asked.toString(), 1, asked.size());
    }

    /** The server stand-in answers each notebook list request with what answer gives for its query. */
    private void answerNoteBookList(java.util.function.Function<String, String> answer) throws Exception {
        // Reads LocalServer's private "server" field as the JDK HttpServer and registers a handler
        // on the /noteBookList path.
        java.lang.reflect.Field http = LocalServer.class.getDeclaredField("server");
        http.setAccessible(true);
        ((com.sun.net.httpserver.HttpServer) http.get(server)).createContext("/noteBookList", exchange -> {
            // The raw query keeps percent-encoded characters as they were sent.
            byte[] body = answer.apply(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
            // The content length must be the byte count of the UTF-8 body, not its character
            // count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** Starts a notebook sync; the returned slot gets its result. */
    private Object[] startNotebookSync() {
        // A one-element array lets the callback store the result. null means the sync has not
        // finished yet.
        final Object[] result = {null};
        com.elnoren.mobile.note.sync.NoteSyncTask2 sync = new com.elnoren.mobile.note.sync.NoteSyncTask2(context);
        sync.setListener(new com.gartetor.task.TaskCallback() {
            @Override
            public void onPostExecute(Object answer) {
                result[0] = answer;
            }
        });
        // The thread pool executor lets several syncs run at the same time. Plain execute would
        // run them one after another on the serial executor.
        sync.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }

    private static void awaitNotebookSync(Object[] result) throws Exception {
        // Up to 1500 rounds of 10 ms. The main looper is idled because onPostExecute is delivered
        // there.
        for (int i = 0; i < 1500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The notes tab opened from the start, left and opened again: each opening syncs. */
    private static ViewGroup openNotesTabTwice() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        tabs.getChildAt(1).performClick();
        // Switching to tab 0 and back to tab 1 makes the notes tab's second opening.
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        return tabs;
    }

    private int count(String start, String part) {
        int n = 0;
        for (String request : server.requests()) {
            // A request counts if it begins with start and contains part.
            n += request.startsWith(start) && request.contains(part) ? 1 : 0;
        }
        return n;
    }

    private void await(String start, String part) throws Exception {
        // Returns quietly on timeout, so the caller's assertions report the failure.
        for (int i = 0; i < 1500 && count(start, part) == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
