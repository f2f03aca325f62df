package com.elnoren.mobile.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.notify.ui.NoticeUnReadersSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeUnreadActivity;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The unread receivers of a notice, and their search by name opened from that list. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReadersSearchTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        MainTabActivityTest.bindAccountService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void unreadListOpensItsSearch() throws Exception {
        server.put("/noticeReaders", "{\"result\":1,\"data\":{\"allCount\":1,\"list\":[{\"name\":\"Wang Fang\",\"puid\":\"31\"}]}}");
        Context context = RuntimeEnvironment.getApplication();
        NoticeInfo notice = new com.google.gson.Gson().fromJson("{\"id\":11}", NoticeInfo.class);
        Intent intent = new Intent(context, NoticeUnreadActivity.class).putExtra("notice", notice).putExtra("read", false);
        NoticeUnreadActivity unread = Robolectric.buildActivity(NoticeUnreadActivity.class, intent).setup().get();
        waitForRows(unread.findViewById(R.id.lv_readers), 2);

        ListView list = unread.findViewById(R.id.lv_readers);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(unread).getNextStartedActivity();
        assertEquals(NoticeUnReadersSearchActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("read", true));

        NoticeUnReadersSearchActivity search = Robolectric.buildActivity(NoticeUnReadersSearchActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        findEdit(search.getWindow().getDecorView()).setText("Wang");
        ListView results = search.findViewById(R.id.lv_readers);
        for (int i = 0; i < 1500 && !server.requests().get(server.requests().size() - 1).contains("keyword=Wang"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitForRows(results, 1);
        List<String> requests = server.requests();
        assertTrue(requests.toString(), requests.get(requests.size() - 1).contains("noticeId=11&read=0&keyword=Wang"));
        assertEquals("Wang Fang", results.getAdapter().getItem(0));
    }

    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitForRows(ListView list, int rows) throws InterruptedException {
        for (int i = 0; i < 1500 && list.getAdapter().getCount() < rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, list.getAdapter().getCount());
    }
}
