/*
 * Drives NoteListFragment and NoteEditFragment inside FragmentContainerActivity, with a
 * LocalServer stub as the API host and a signed-in session. One test creates a public notebook and
 * waits until NoteBookDao holds it with the version the stub returned. It also checks the save
 * request. The other test checks that an empty name and a name equal to the draft box label are
 * refused with toasts, stored nowhere and never sent. open wraps a fragment intent with
 * ActivityLauncher.buildIntent.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.ui.NoteEditFragment;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A new notebook from the notes list: NoteEditFragment stores it and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class NoteBookEditTest {
    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        context = RuntimeEnvironment.getApplication();
        // Each test starts from a stub with an empty request log, which the refusal test relies on
        // when it checks that nothing was sent.
        MainTabActivityTest.bindAccountService(context);
        TestSession.signIn("1001", "2002", "alice");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void newNoteBookIsStoredAndUploaded() throws Exception {
        // The stub's answer carries version 3, and the wait below uses that number to tell that
        // the server's answer was stored.
        server.put("/noteBookSave", "{\"result\":1,\"data\":{\"notebook\":{\"version\":3,\"updateTime\":1700000000000}}}");
        FragmentContainerActivity list = open(new Intent(context, NoteListFragment.class));
        // The notes list's new-folder entry leads to NoteEditFragment, which is named in
        // EXTRA_FRAGMENT of the next intent.
        clickText(list, context.getString(R.string.menu_group_list_new_folder));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteEditFragment.class.getName(), next.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));

        FragmentContainerActivity edit = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.editName)).setText("Poems");
        // ll_public sets the open state, and both the stored notebook and the request carry
        // openedState 3.
        edit.findViewById(R.id.ll_public).performClick();
        edit.findViewById(R.id.btnRight).performClick();
        NoteBook stored = null;
        // Polls up to 1500 rounds of 10 ms. The loop waits for version 3 rather than for any row,
        // since a row stored before the answer would not carry that version.
        for (int i = 0; i < 1500 && (stored == null || stored.getVersion() != 3); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            stored = NoteBookDao.getInstance(context).getNoteBookByName(null, "Poems");
        }
        assertEquals(3, stored.getOpenedState());
        assertEquals(3, stored.getVersion());
        // The first logged request must be the save, sent as a GET with the name and the open
        // state as query parameters.
        String request = server.requests().get(0);
        assertTrue(request, request.startsWith("GET /noteBookSave?") && request.contains("name=Poems") && request.contains("openedState=3"));
        // The editor closes once the save has gone through.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void emptyOrTakenNameIsRefused() {
        FragmentContainerActivity edit = open(new Intent(context, NoteEditFragment.class));
        edit.findViewById(R.id.btnRight).performClick();
        // With no name, the empty-name toast is shown.
        assertEquals(context.getString(R.string.note_noteisnotempty), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.editName)).setText(R.string.comment_draftbox);
        // The draft box's label counts as a taken name and is refused with a second toast.
        edit.findViewById(R.id.btnRight).performClick();
        assertEquals(context.getString(R.string.note_noteisnotmore), ShadowToast.getTextOfLatestToast());
        assertNull(NoteBookDao.getInstance(context).getNoteBookByName(null, context.getString(R.string.comment_draftbox)));
        // Neither refusal reaches the server.
        assertTrue(server.requests().isEmpty());
    }

    private FragmentContainerActivity open(Intent fragmentIntent) {
        // buildIntent turns an intent naming a fragment class into one for
        // FragmentContainerActivity. The idle afterwards lets the fragment's first load run.
        Intent intent = ActivityLauncher.buildIntent(context, fragmentIntent);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void clickText(FragmentContainerActivity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects views whose text contains the string, ignoring case. The
        // first hit is clicked, and an empty result fails the assertNotNull.
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        assertNotNull(found.isEmpty() ? null : found.get(0));
        found.get(0).performClick();
    }
}
