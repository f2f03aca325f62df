/*
 * Runs the later note jobs through the UI against a local server, with the same poll pattern as
 * NoteEditorTest: idle the main looper, then check requests or NoteDao. The jobs are editing a
 * stored note, picking a folder for a new note, searching the feed, deleting or moving a note from
 * the "my notes" feed, and syncing one stored note through NoteSearcher. ownNoteMenu fills that
 * feed with one own note and opens its long-press menu, which awaitCommit then waits on.
 * Activities registered with track are torn down in tearDown, and the feed's static cache is
 * cleared there so state does not leak between tests.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.SelectFolderActivity;
import com.elnoren.mobile.note.ui.ShareDynamicSearchActivity;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Second-round note jobs: edit a stored note, move a note to a folder, search the feed, delete a note. */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {
    private LocalServer server;
    private Context context;
    /**
     * Controllers of the feed activities that tearDown must take through the end of their
     * lifecycle. track fills this list.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSession.serveSignedIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // The feeds leave EventBus when destroyed, so their reloads don't reach the next test's server.
        for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
            // The calls follow lifecycle order, pause before stop before destroy.
            controller.pause().stop().destroy();
        }
        // The feed's page cache is a static singleton: the next test class starts with an empty one.
        java.lang.reflect.Field cache = com.elnoren.mobile.note.sync.DynamicCacheManager.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void editedNoteIsCommittedOnBack() throws Exception {
        Note diary = new Note();
        diary.setCid("cccccccc-0000-0000-0000-000000000003");
        diary.setTitle("Diary");
        diary.setVersion(1);
        NoteDao.getInstance(context).saveNote(diary);
        server.put("/noteVersions", "{\"result\":1,\"data\":{\"pageCount\":1,\"lastUpdateTime\":7,\"list\":[]}}");
        server.put("/noteCommit", "{\"result\":1,\"data\":{\"version\":5,\"updateTime\":1700000000000}}");
        // ActivityLauncher.buildIntent wraps the fragment class in an intent that
        // FragmentContainerActivity can host.
        Intent listIntent = ActivityLauncher.buildIntent(context, new Intent(context, NoteListFragment.class));
        FragmentContainerActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, listIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = find(list.getWindow().getDecorView(), ListView.class);
        // Keeps the last row whose item is a Note titled "Diary". The position stays -1 if no such
        // row exists.
        int position = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            position = rows.getItemAtPosition(i) instanceof Note && "Diary".equals(((Note) rows.getItemAtPosition(i)).getTitle()) ? i : position;
        }
        rows.performItemClick(null, position, position);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), open.getComponent().getClassName());

        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first EditText in depth-first order is taken to be the title field.
        EditText title = find(show.getWindow().getDecorView(), EditText.class);
        assertEquals("Diary", title.getText().toString());
        title.setText("Diary, day two");
        show.onBackPressed();
        // Back closes the viewer at once, while the commit runs in the background. The wait below
        // is for the version 5 from the commit answer to reach the store.
        assertTrue(show.isFinishing());
        Note stored = null;
        for (int i = 0; i < 1500 && (stored == null || stored.getVersion() != 5); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            stored = NoteDao.getInstance(context).getNote(diary.getCid());
        }
        assertEquals("Diary, day two", stored.getTitle());
        assertEquals(String.valueOf(server.requests()), 5, stored.getVersion());
        boolean sent = false;
        for (String request : server.requests()) {
            // The |= keeps the flag true once any request matches.
            sent |= request.startsWith("POST /noteCommit?") && request.contains("Diary, day two");
        }
        assertTrue(String.valueOf(server.requests()), sent);
    }

    @Test
    public void newNoteIsMovedToAPickedFolder() throws Exception {
        NoteBook garden = new NoteBook();
        garden.setCid("nb-garden");
        garden.setName("Garden");
        garden.setVersion(1);
        // The notebook is stored locally first, so the folder picker has a "Garden" row to offer.
        com.elnoren.mobile.note.dao.NoteBookDao.getInstance(context).saveNoteBook(garden);
        server.put("/groupsDynamic", "{\"result\":1,\"data\":{\"list\":[]}}");
        server.put("/noteVersions", "{\"result\":1,\"data\":{\"pageCount\":1,\"lastUpdateTime\":7,\"list\":[]}}");
        server.put("/noteCommit", "{\"result\":1,\"data\":{\"version\":2,\"updateTime\":1700000000000}}");
        MainTabActivity main = track(Robolectric.buildActivity(MainTabActivity.class)).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NoteEditorTest.shownView(main.getWindow().getDecorView(), R.id.btnRight).performClick();
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView folder = editor.findViewById(R.id.tvTitle2);
        // The folder label's click listener is set up after the editor opens, so clicking it too
        // early would do nothing.
        for (int i = 0; i < 1500 && !folder.hasOnClickListeners(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        folder.performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectFolderActivity.class.getName(), pick.getComponent().getClassName());

        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        ListView rows = picker.findViewById(R.id.listView);
        int position = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is cast to NoteBook. The last row named "Garden" wins.
            position = "Garden".equals(((NoteBook) rows.getItemAtPosition(i)).getName()) ? i : position;
        }
        rows.performItemClick(null, position, position);
        assertTrue(picker.isFinishing());
        // Activities built apart from each other do not pass results between themselves, so the
        // picker's result code and intent are handed to the editor by hand.
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Garden", folder.getText().toString());

        ((EditText) editor.findViewById(R.id.etTitle)).setText("Seeds to sow");
        editor.findViewById(R.id.btnRight).performClick();
        String commit = null;
        for (int i = 0; i < 1500 && commit == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (String request : server.requests()) {
                commit = request.startsWith("POST /noteCommit?") && request.contains("Seeds to sow") ? request : commit;
            }
        }
        // The commit must name the picked notebook's cid.
        assertTrue(String.valueOf(server.requests()), commit != null && commit.contains("nb-garden"));
    }

    @Test
    public void feedSearchBarFindsByKeyword() throws Exception {
        server.put("/groupsDynamic", "{\"result\":1,\"data\":{\"list\":[]}}");
        MainTabActivity main = track(Robolectric.buildActivity(MainTabActivity.class)).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first SearchBar under the decor view opens the search screen.
        find(main.getWindow().getDecorView(), com.elnoren.mobile.search.widget.SearchBar.class).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareDynamicSearchActivity.class.getName(), next.getComponent().getClassName());
        // Only the search finds a note (the feed caches its own pages).
        server.put("/groupsDynamic", "{\"result\":1,\"data\":{\"index_updateTime\":-1,\"index_Id\":\"\",\"allCount\":1,\"list\":["
                + "{\"type\":2,\"note\":{\"cid\":\"n7\",\"title\":\"Pond life\",\"content\":\"Frogs\",\"createrPuid\":\"9\"}}]}}");

        ShareDynamicSearchActivity search = track(Robolectric.buildActivity(ShareDynamicSearchActivity.class, next)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Typing is enough to start the search, since no submit is pressed.
        find(search.getWindow().getDecorView(), EditText.class).setText("Pond");
        String titles = "";
        for (int i = 0; i < 1500 && titles.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // The results list may not exist yet, so each pass finds it again and allows for null.
            ListView results = find(search.findViewById(R.id.container), ListView.class);
            for (int j = 0; results != null && j < results.getAdapter().getCount(); j++) {
                Object item = results.getAdapter().getItem(j);
                if (item instanceof com.elnoren.mobile.group.DynamicDataInfo && ((com.elnoren.mobile.group.DynamicDataInfo) item).getNote() != null) {
                    titles += ((com.elnoren.mobile.group.DynamicDataInfo) item).getNote().getTitle();
                }
            }
        }
        // The titles of all note items are joined, so this check also fails if the note shows up
        // twice or next to another note.
        assertEquals("Pond life", titles);
        String request = "";
        for (String sent : server.requests()) {
            // Keeps the last GET /groupsDynamic whose friendGroupId is the typed keyword.
            request = sent.startsWith("GET /groupsDynamic?") && sent.contains("friendGroupId=Pond") ? sent : request;
        }
        assertTrue(String.valueOf(server.requests()), request.contains("puid=2002") && request.contains("syear="));
    }

    @Test
    public void noteDeletedFromTheFeedIsDeletedOnTheServer() throws Exception {
        String cid = "dddddddd-0000-0000-0000-000000000004";
        server.put("/noteCommit", "{\"result\":1,\"data\":{}}");
        // In the own-note menu, btn1 opens the delete confirmation.
        ownNoteMenu(track(Robolectric.buildActivity(MainTabActivity.class)).setup().get(), cid, "Old plan").findViewById(R.id.btn1).performClick();
        java.util.ArrayList<View> yes = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(yes, context.getString(R.string.gTimeline_Delete), View.FIND_VIEWS_WITH_TEXT);
        // The last view in tree order with the delete text is the one clicked.
        yes.get(yes.size() - 1).performClick();
        String delete = awaitCommit(cid, "delete=1");
        // The trailing & makes sure the whole puid value is 2002 and not just its start.
        assertTrue(String.valueOf(server.requests()), delete != null && delete.contains("puid=2002&"));
        // A confirmed delete also removes the note from the local store.
        assertEquals(null, NoteDao.getInstance(context).getNote(cid));
    }

    @Test
    public void storedNoteSyncedOneByOneIsCommittedAndAnswered() throws Exception {
        Note kept = new Note();
        kept.setCid("ffffffff-0000-0000-0000-000000000006");
        kept.setTitle("Shopping");
        kept.setEditStatus(1);
        NoteDao.getInstance(context).saveNote(kept);
        server.put("/noteVersions", "{\"result\":1,\"data\":{\"pageCount\":1,\"lastUpdateTime\":7,\"list\":[]}}");
        server.put("/noteCommit", "{\"result\":1,\"data\":{\"version\":2}}");
        // A one-element array gives the anonymous callback a slot to write into, since captured
        // locals must be effectively final.
        final Object[] answer = {null};
        com.elnoren.mobile.note.sync.NoteSearcher.getInstance(context).deleteNote(kept.getCid(), new com.gartetor.task.TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                answer[0] = result;
            }
        });
        for (int i = 0; i < 1500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The callback receives a TData whose result 1 matches the "result":1 of the commit
        // answer.
        assertEquals(1, ((com.gartetor.to.TData) answer[0]).getResult());
        // Version 2 comes from the commit answer, so the stored note has been updated from the
        // server's reply.
        assertEquals(2, NoteDao.getInstance(context).getNote(kept.getCid()).getVersion());
    }

    @Test
    public void noteMovedFromTheFeedIsCommitted() throws Exception {
        String cid = "eeeeeeee-0000-0000-0000-000000000005";
        NoteBook garden = new NoteBook();
        garden.setCid("nb-garden");
        garden.setName("Garden");
        com.elnoren.mobile.note.dao.NoteBookDao.getInstance(context).saveNoteBook(garden);
        server.put("/noteVersions", "{\"result\":1,\"data\":{\"pageCount\":1,\"lastUpdateTime\":7,\"list\":[]}}");
        server.put("/noteCommit", "{\"result\":1,\"data\":{\"version\":4}}");
        MainTabActivity main = track(Robolectric.buildActivity(MainTabActivity.class)).setup().get();
        // btn0 in the own-note menu opens MoveFolderActivity.
        ownNoteMenu(main, cid, "Seed plan").findViewById(R.id.btn0).performClick();
        Intent move = shadowOf(main).getNextStartedActivity();
        assertEquals(MoveFolderActivity.class.getName(), move.getComponent().getClassName());
        MoveFolderActivity picker = Robolectric.buildActivity(MoveFolderActivity.class, move).setup().get();
        ListView rows = picker.findViewById(R.id.listView);
        for (int i = 0; i < rows.getCount(); i++) {
            // Clicking the "Garden" row commits the move at once. No result is passed back by hand
            // here.
            if ("Garden".equals(((NoteBook) rows.getItemAtPosition(i)).getName())) {
                rows.performItemClick(null, i, i);
            }
        }
        assertTrue(String.valueOf(server.requests()), awaitCommit(cid, "notebookCid=nb-garden") != null);
    }

    /** The notes tab's "my notes" feed (type 21) with one own note, long pressed: its move/delete menu. */
    private View ownNoteMenu(MainTabActivity main, String cid, String title) throws Exception {
        Note old = new Note();
        old.setCid(cid);
        old.setTitle(title);
        // Saved locally first, so the note in the feed answer matches a stored note.
        old.setVersion(3);
        NoteDao.getInstance(context).saveNote(old);
        server.put("/groupsDynamic", "{\"result\":1,\"data\":{\"list\":[]}}");
        // createrPuid 2002 is the same value the commit checks in these tests expect as puid, so
        // the feed shows the note as the user's own.
        server.put("/myNotesDynamic", "{\"result\":1,\"data\":{\"index_updateTime\":-1,\"index_Id\":\"\",\"allCount\":1,\"list\":["
                + "{\"type\":2,\"note\":{\"cid\":\"" + cid + "\",\"title\":\"" + title + "\",\"content\":\"x\",\"createrPuid\":\"2002\"}}]}}");
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The title bar's titleView opens the feed-type menu, and its "my notes" entry switches
        // the feed over.
        find(main.getWindow().getDecorView(), com.elnoren.mobile.note.widget.DynamicListTitleBar.class).titleView.performClick();
        java.util.ArrayList<View> menu = new java.util.ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(menu, context.getString(R.string.dynamic_type_my_notes), View.FIND_VIEWS_WITH_TEXT);
        menu.get(0).performClick();
        com.elnoren.mobile.notify.NoticeTabTest.waitForText(main, title);
        ListView feed = null;
        int position = -1;
        // Polls until the note's cid appears in a feed item. It searches from the root view, since
        // the list sits in the tab activity's window.
        for (int i = 0; i < 1500 && position < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            feed = find(main.findViewById(R.id.main_tab_bar).getRootView(), ListView.class);
            for (int j = 0; feed != null && j < feed.getCount(); j++) {
                Object item = feed.getItemAtPosition(j);
                position = item instanceof com.elnoren.mobile.group.DynamicDataInfo && ((com.elnoren.mobile.group.DynamicDataInfo) item).getNote() != null
                        && cid.equals(((com.elnoren.mobile.group.DynamicDataInfo) item).getNote().getCid()) ? j : position;
            }
        }
        TestSession.resetTapClock();
        // getChildAt counts only rows on screen, so the adapter position is turned into a child
        // index. For example, position 3 with first visible position 2 gives child 1.
        feed.getOnItemLongClickListener().onItemLongClick(feed, feed.getChildAt(position - feed.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is a separate window and not under the activity's decor view. So
        // WindowManagerGlobal's private mViews, the root view of every window, is read, and the
        // last root holding a btn1 is kept. The result is null if no window has one.
        java.lang.reflect.Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        views.setAccessible(true);
        View popup = null;
        for (Object window : (java.util.List<?>) views.get(android.view.WindowManagerGlobal.getInstance())) {
            popup = ((View) window).findViewById(R.id.btn1) != null ? (View) window : popup;
        }
        return popup;
    }

    private String awaitCommit(String cid, String part) throws Exception {
        // Up to 1500 rounds of 10 ms. It returns the first commit request, of any method, that
        // holds both the cid and the given part, or null on timeout.
        for (int i = 0; i < 1500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (String request : server.requests()) {
                if (request.contains("/noteCommit?") && request.contains(cid) && request.contains(part)) {
                    return request;
                }
            }
        }
        return null;
    }

    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> track(
            org.robolectric.android.controller.ActivityController<T> controller) {
        // Returns the same controller so calls can chain right after registering it.
        opened.add(controller);
        return controller;
    }

    /** The first view of that class, depth first. */
    static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked first, so a view of the asked type is returned unchanged.
        // Unlike shownView, visibility is not checked here.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
