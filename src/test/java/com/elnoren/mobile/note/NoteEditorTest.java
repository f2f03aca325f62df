/*
 * Drives the note editor in Robolectric against a local HTTP server that TestSession.serveSignedIn
 * returns, with answers registered per path through put. Each test builds activities, clicks their
 * views, and then polls. Each poll idles the main looper and checks the server's recorded requests
 * or the NoteDao store until the background work lands. The first test runs the create button
 * through to a commit that carries a linked note. The others check that backing out of a new note,
 * or saving a class note from the save prompt, stores the note. shownView finds only views that
 * are on screen.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateNoteFragmentNew;
import com.elnoren.mobile.note.widget.NoteTextView;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A new note from the notes tab: title, text and a linked note; saving commits it to the server. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
    /**
     * Created fresh in setUp for each test and stopped in tearDown.
     */
    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestSession.serveSignedIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the host property stops later code from aiming at this stopped server's
        // address.
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void newNoteWithALinkedNoteIsCommitted() throws Exception {
        server.put("/groupsDynamic", "{\"result\":1,\"data\":{\"list\":[]}}");
        server.put("/noteVersions", "{\"result\":1,\"data\":{\"pageCount\":1,\"lastUpdateTime\":7,\"list\":[]}}");
        // The version 2 in this commit answer is the version the test later waits for on the
        // stored note.
        server.put("/noteCommit", "{\"result\":1,\"data\":{\"version\":2,\"updateTime\":1700000000000}}");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // shownView skips hidden views, so a btnRight left in a hidden part of the window is not
        // the one clicked.
        shownView(main.getWindow().getDecorView(), R.id.btnRight).performClick();
        // Robolectric only records the launch intent, so the test builds the editor itself from
        // that intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), open.getComponent().getClassName());

        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, open).setup().get();
        // idleFor advances the looper clock by a second, so tasks the editor posted with a delay
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Nothing written yet: save is off.
        assertFalse(editor.findViewById(R.id.btnRight).isClickable());
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Shopping");
        ((NoteTextView) shownView(editor.getWindow().getDecorView(), -1)).getEditText().setText("Milk and bread");
        CreateNoteFragmentNew fragment = (CreateNoteFragmentNew) editor.getSupportFragmentManager().getFragments().get(0);
        // The attach menu item launches a picker. The test answers it with RESULT_OK and a
        // one-note list under "listSelectedNote", as though the note had been picked.
        fragment.onMenuClick(R.string.attach_note);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        Note linked = new Note();
        linked.setCid("11111111-2222-3333-4444-555555555555");
        linked.setTitle("Recipes");
        ArrayList<Note> picked = new ArrayList<>();
        picked.add(linked);
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("listSelectedNote", picked));

        editor.findViewById(R.id.btnRight).performClick();
        String commit = null;
        // Polls for up to 1500 rounds of 10 ms, about 15 seconds. Each round idles the main looper
        // so callbacks run, then keeps the last POST /noteCommit request that mentions the title.
        for (int i = 0; i < 1500 && commit == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (String request : server.requests()) {
                commit = request.startsWith("POST /noteCommit?") && request.contains("Shopping") ? request : commit;
            }
        }
        // The request list is the failure message, so a timeout shows what was actually sent.
        // delete=0 separates this commit from a deletion.
        assertTrue(String.valueOf(server.requests()), commit != null && commit.contains("puid=2002") && commit.contains("delete=0"));
        assertTrue(commit, commit.contains("Shopping") && commit.contains("Milk and bread") && commit.contains("Recipes"));
        Note stored = null;
        for (int i = 0; i < 1500 && (stored == null || stored.getVersion() != 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // The regex pulls the cid query value out of the recorded request. (?s) lets .* cross
            // line breaks in a body, and the value runs to the next & or whitespace. For example,
            // "POST /noteCommit?x=1&cid=ab-12&puid=2002" gives "ab-12".
            stored = NoteDao.getInstance(context).getNote(commit.replaceAll("(?s).*[?&]cid=([^&\\s]+).*", "$1"));
        }
        assertEquals("Shopping", stored.getTitle());
        assertEquals(2, stored.getVersion());
        // The editor is expected to close itself once the commit has been answered.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backOnANewNoteWithoutTheDraftOptionKeepsWhatWasTyped() throws Exception {
        // As the personal group opens the editor: the save prompt on, no draft option.
        Intent open = new Intent(context, CreateNoteActivity.class).putExtra("isSaveDraft", false);
        // The note text view is found by type through shownView's -1 id.
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Groceries");
        ((NoteTextView) shownView(editor.getWindow().getDecorView(), -1)).getEditText().setText("Eggs");
        editor.onBackPressed();
        // Back starts saving. The editor finishes only after that, so the test waits on
        // isFinishing for up to about 15 seconds.
        for (int i = 0; i < 1500 && !editor.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The new note is looked up by its title, because its cid is made inside the editor.
        assertEquals("Eggs", NoteDao.getInstance(context).getNotes("Groceries").get(0).getContent());
    }

    @Test
    public void savingTheClassNoteLeftOnACourseKeepsIt() throws Exception {
        Note draft = new Note();
        draft.setCid("66666666-0000-0000-0000-000000000006");
        draft.setTitle("Lecture 3");
        draft.setEditStatus(5);
        // Relation id "11" ties the draft to the class whose id is set to "11" on CourseHolder
        // below.
        draft.setRelationId("11");
        NoteDao.getInstance(context).saveNote(draft);
        com.elnoren.fanya.common.model.Clazz clazz = new com.elnoren.fanya.common.model.Clazz();
        clazz.id = "11";
        // CourseHolder.clazz is static and shared by every test in the process, so the finally
        // block resets it to null.
        com.elnoren.fanya.common.model.CourseHolder.clazz = clazz;
        try {
            Activity pager = Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity.class).setup().get();
            pager.onBackPressed();
            // The title and "不保存" hold "保存" too: the button is the one whose whole text it is.
            ArrayList<View> found = new ArrayList<>();
            // The save prompt is the latest popup window, not a view under the pager's own window.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewsWithText(found, context.getString(R.string.note_Save), View.FIND_VIEWS_WITH_TEXT);
            for (View button : found) {
                if (context.getString(R.string.note_Save).equals(((android.widget.TextView) button).getText().toString())) {
                    button.performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one note with this title must remain after saving.
            assertEquals(1, NoteDao.getInstance(context).getNotes("Lecture 3").size());
            assertTrue(pager.isFinishing());
        } finally {
            com.elnoren.fanya.common.model.CourseHolder.clazz = null;
        }
    }

    /** The shown view with that id, or with id -1 the first shown NoteTextView. */
    static View shownView(View view, int id) {
        // With id -1 any NoteTextView matches, otherwise only the given id. isShown is false when
        // the view or any ancestor is not visible.
        if (view.isShown() && (id == -1 ? view instanceof NoteTextView : view.getId() == id)) {
            return view;
        }
        // The walk is depth first with the parent checked before its children, so the first match
        // in tree order wins. It returns null when nothing matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
