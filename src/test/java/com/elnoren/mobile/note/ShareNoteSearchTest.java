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

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShareNoteSearchActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The shared notes of a log list, and their search opened from the list's search bar. */
@RunWith(RobolectricTestRunner.class)
public class ShareNoteSearchTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        MainTabActivityTest.bindAccountService(RuntimeEnvironment.getApplication());
        TestSession.signIn("1001", "2002", "alice");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void searchBarFindsNotesByKeyword() throws Exception {
        server.put("/logList", "{\"result\":1,\"data\":{\"allCount\":2,\"list\":[\"31\",\"32\"]}}");
        server.put("/notesByPuids", "{\"result\":1,\"data\":[{\"cid\":\"n1\",\"title\":\"Pond study\",\"createrPuid\":\"31\"},"
                + "{\"cid\":\"n2\",\"title\":\"Pond map\",\"createrPuid\":\"32\"}]}");
        Context context = RuntimeEnvironment.getApplication();
        CommonLogList logList = new com.google.gson.Gson().fromJson("{\"groupList\":[{\"name\":\"Class 3\",\"mark\":\"c3\"}],"
                + "\"logListMethod\":\"" + server.url() + "/logList\"}", CommonLogList.class);
        Intent intent = new Intent(context, ShareNoteListActivity.class).putExtra("commonLogList", logList);
        ShareNoteListActivity list = Robolectric.buildActivity(ShareNoteListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        find(list.getWindow().getDecorView(), SearchBar.class).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ShareNoteSearchActivity.class.getName(), next.getComponent().getClassName());
        ShareNoteSearchActivity search = Robolectric.buildActivity(ShareNoteSearchActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        find(search.getWindow().getDecorView(), EditText.class).setText("Pond");
        ListView results = find(search.getWindow().getDecorView(), ListView.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 1500 && titles.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            titles.clear();
            for (int j = 0; j < results.getAdapter().getCount(); j++) {
                Object item = results.getAdapter().getItem(j);
                if (item instanceof NoteInfo) {
                    titles.add(((NoteInfo) item).getTitle());
                }
            }
        }
        assertEquals("[Pond study, Pond map]", titles.toString());
        String requests = server.requests().toString();
        assertTrue(requests, requests.contains("GET /logList?page=1&pageSize=20&mark=c3&keyword=Pond"));
        assertTrue(requests, requests.contains("puids=31%2C32") || requests.contains("puids=31,32"));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
