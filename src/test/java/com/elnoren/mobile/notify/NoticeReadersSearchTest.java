/*
 * Robolectric tests for a received notice's readers screen, reached by opening the notice from the
 * list and tapping the reader count on its detail. openReaders stubs the notice list on a
 * signed-in stub server and returns the started readers activity, and each test then stubs its own
 * endpoint. One test types a keyword on the search screen and checks that it reaches the server.
 * The other refuses the remind right and checks that the loading view is gone once the refusal
 * toast appears.
 */
package com.elnoren.mobile.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.stub.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A notice's receivers, opened from its detail's reader count, searched by name. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReadersSearchTest {

    @Test
    public void readersAreSearchedByName() throws Exception {
        LocalServer server = TestSession.serveSignedIn();
        // The reader list is stubbed before the screen opens, so the first load already shows
        // "Wang Fang" and the search result can be told apart only by the request it sends.
        server.put("/noticeReaders", "{\"result\":1,\"data\":{\"allCount\":1,\"list\":[{\"name\":\"Wang Fang\",\"puid\":\"31\"}]}}");
        Activity readers = openReaders(server);
        NoticeDetailReplyTest.waitForText(readers, "Wang Fang");
        NoticeComposeTest.shownText(readers.getWindow().getDecorView(), readers.getString(R.string.search_bar_hint)).performClick();
        // Tapping the search bar only records the intent under Robolectric, so it has to be
        // launched by hand.
        Intent open = shadowOf(readers).getNextStartedActivity();
        Activity search = NoticeComposeTest.start(open);
        NoticeJobsTest.find(search.getWindow().getDecorView(), EditText.class).setText("Wang");
        NoticeDetailReplyTest.waitForText(search, "Wang Fang");
        // Typing starts a new query, so the last recorded request is the search; noticeId=11 comes
        // from the notice stubbed in openReaders.
        String last = server.requests().get(server.requests().size() - 1);
        assertTrue(last, last.contains("noticeId=11&read=1&keyword=Wang"));
        server.stop();
    }

    @Test
    public void refusedRemindRightHidesTheLoadingView() throws Exception {
        LocalServer server = TestSession.serveSignedIn();
        server.put("/noticeSendAuth", "{\"result\":0,\"errorMsg\":\"No right\"}");
        Activity readers = openReaders(server);
        readers.findViewById(R.id.rb_notice_tab_right).performClick();
        // Polls up to 1500 times with 10 ms sleeps, idling the main looper each round so the
        // server reply posted back to it gets handled.
        for (int i = 0; i < 1500 && !"No right".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("No right", ShadowToast.getTextOfLatestToast());
        // Checked only after the toast, because the refusal path is what must hide the loading
        // view.
        assertEquals(View.GONE, readers.findViewById(R.id.viewLoading).getVisibility());
        server.stop();
    }

    /** The received notice "Sports day" opened, and its reader count tapped. */
    private static Activity openReaders(LocalServer server) throws Exception {
        // The id 11 here is what the readers screen later sends as noticeId.
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":11,\"title\":\"Sports day\",\"isread\":1}]}}}");
        Activity detail = NoticeJobsTest.openDetail(Robolectric.buildActivity(NoticeListActivity.class).setup().get(), "Sports day");
        detail.findViewById(R.id.vg_reader_count).performClick();
        return NoticeComposeTest.start(shadowOf(detail).getNextStartedActivity());
    }
}
