package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Coming back to the notes tab counts the notes out of step; a few make it sync the notebooks,
 * then the notes, both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest {
    private static final String REMOTE_NOTE = "aaaaaaaa-0000-0000-0000-000000000001";
    private static final String LOCAL_NOTE = "bbbbbbbb-0000-0000-0000-000000000002";
    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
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
        NoteBook trips = new NoteBook();
        trips.setCid("nb-local");
        trips.setName("Trips");
        trips.setEditStatus(1);
        NoteBookDao.getInstance(context).saveNoteBook(trips);
        Note local = new Note();
        local.setCid(LOCAL_NOTE);
        local.setTitle("Packing list");
        local.setEditStatus(1);
        NoteDao.getInstance(context).saveNote(local);
        String page = "{\"result\":1,\"data\":{\"pageCount\":1,\"realCount\":1,\"lastUpdateTime\":9,\"list\":["
                + "{\"noteCid\":\"" + REMOTE_NOTE + "\",\"cid\":\"" + REMOTE_NOTE + "\",\"version\":1,\"title\":\"Written on the web\"}]}}";
        server.put("/groupsDynamic", "{\"result\":1,\"data\":{\"list\":[]}}");
        server.put("/noteList", page);
        server.put("/noteVersions", page);
        server.put("/noteBookList", "{\"result\":1,\"data\":{\"pageCount\":1,\"list\":[{\"cid\":\"nb-remote\",\"name\":\"Recipes\",\"version\":1}]}}");
        server.put("/updateNoteBook", "{\"result\":1,\"data\":{\"notebook\":{\"version\":4}}}");
        server.put("/noteCommit", "{\"result\":1,\"data\":{\"version\":2}}");

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        Note remote = null;
        for (int i = 0; i < 1500 && (remote == null || NoteDao.getInstance(context).getNote(LOCAL_NOTE).getVersion() != 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            remote = NoteDao.getInstance(context).getNote(REMOTE_NOTE);
        }
        assertEquals("Written on the web", remote.getTitle());
        assertEquals(2, NoteDao.getInstance(context).getNote(LOCAL_NOTE).getVersion());
        assertEquals("Recipes", NoteBookDao.getInstance(context).getNoteBook("nb-remote").getName());
        assertEquals(4, NoteBookDao.getInstance(context).getNoteBook("nb-local").getVersion());
        String requests = server.requests().toString();
        assertTrue(requests, requests.indexOf("GET /noteBookList?") < requests.indexOf("GET /noteVersions?"));
        assertTrue(requests, requests.contains("POST /noteList?") && requests.contains("noteCids=" + REMOTE_NOTE));
    }
}
