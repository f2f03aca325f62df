/*
 * Checks that opening a notice whose reply has a live-card attachment makes the app ask the stub
 * server for that live's status. The attachment content is itself a JSON string, which is why it
 * is escaped twice, and it carries the stream name and video id that the status request should
 * send back.
 */
package com.elnoren.mobile.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.notify.NoticeJobsTest;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.stub.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A notice whose reply carries a live card asks for the live's status as soon as it is shown. */
@RunWith(RobolectricTestRunner.class)
public class LiveCardStatusTest {

    @Test
    public void firstVisitAsksForTheCardsLiveStatus() throws Exception {
        LocalServer server = TestSession.serveSignedIn();
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":11,\"title\":\"Live lesson\",\"isread\":1}]}}}");
        server.put("/noticeReplyList", "{\"result\":1,\"data\":{\"allCount\":1,\"list\":[{\"id\":1,\"content\":\"Join in\","
                + "\"attachment\":[{\"attachmentType\":30,\"att_mission\":{\"content\":\"{\\\"streamName\\\":\\\"s9\\\",\\\"vdoid\\\":\\\"v9\\\"}\"}}]}]}}");
        server.put("/liveStatus", "{\"message\":\"success\",\"data\":[{\"streamName\":\"s9\",\"vdoid\":\"v9\",\"status\":1}]}");
        NoticeJobsTest.openDetail(Robolectric.buildActivity(NoticeListActivity.class).setup().get(), "Live lesson");
        String asked = "";
        // Polls for up to 1500 × 10 ms = 15 s, idling the main looper each time, and stops once
        // the newest /liveStatus POST mentions s9.
        for (int i = 0; i < 1500 && !asked.contains("s9"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (String request : server.requests()) {
                // A later match replaces an earlier one, so the newest status request is the one
                // checked.
                asked = request.startsWith("POST /liveStatus") ? request : asked;
            }
        }
        assertTrue(asked, asked.contains("\"streamName\":\"s9\""));
    }
}
