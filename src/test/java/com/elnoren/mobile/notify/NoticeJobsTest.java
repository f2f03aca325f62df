/*
 * Robolectric tests that drive the notice screens against a local stub server. Each test stores
 * canned JSON answers with `server.put`, builds each activity from the intent the previous screen
 * started, taps views, and then polls the main looper. It stops when a request, a toast or a
 * finishing screen appears. The `server` field is the only shared state: `setUp` creates it for
 * every test and `tearDown` stops it. The polling helpers sleep 10 ms per round for a bounded
 * number of rounds, and read `server.requests()` in arrival order.
 */
package com.elnoren.mobile.notify;

import static com.elnoren.mobile.notify.NoticeDetailReplyTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeEmitListActivity;
import com.elnoren.mobile.notify.ui.NoticeEmitSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticePraiseUserActivity;
import com.elnoren.mobile.notify.ui.NoticeSearchActivity;
import com.elnoren.mobile.notify.widget.NoticeSendHeaderView;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The notice screens reached from the inbox: sent list, the searches, praise, detail actions, cc picker. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
    /**
     * Stub server for the current test; its `requests()` list records every request as a string,
     * in arrival order, which `last` and `waitForRequest` read.
     */
    private LocalServer server;

    /**
     * Baseline answers every test can rely on; a test replaces one by calling `server.put` again
     * with the same path before the screen asks for it.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSession.serveSignedIn();
        NoticeComposeTest.serveDepartment(server);
        // Group `g5` "Class 3" is what the group pickers tick and what the `tocircles` and upload
        // assertions look for.
        server.put("/myGroups", "{\"result\":1,\"data\":{\"list\":[{\"id\":\"g5\",\"name\":\"Class 3\"}]}}");
        // Notice 11 "Sports day" is the inbox row; tests wait for its title to know the inbox has
        // loaded.
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":11,\"title\":\"Sports day\",\"isread\":1}]}}}");
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the host property keeps one test's stub from answering
        // the next test's requests.
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void sentListOpensFromTheInboxAndSearches() throws Exception {
        // Two sent notices for the list, while the filtered search answers only notice 21, so the
        // search screen must show just "Trip form".
        server.put("/sentNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":21,\"title\":\"Trip form\"},{\"id\":22,\"title\":\"Parents meeting\"}]}}}");
        server.put("/filteredNoticeSearch", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":21,\"title\":\"Trip form\"}]}}}");
        NoticeListActivity inbox = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        waitForText(inbox, "Sports day");
        // `find` only returns a shown header view, so this fails with a null dereference if the
        // inbox hides the sent-list header.
        find(inbox.getWindow().getDecorView(), NoticeSendHeaderView.class).performClick();
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(NoticeEmitListActivity.class.getName(), open.getComponent().getClassName());

        // Building from the captured intent passes its extras on, just as a real launch would.
        NoticeEmitListActivity sent = Robolectric.buildActivity(NoticeEmitListActivity.class, open).setup().get();
        assertTrue(waitForText(sent, "Parents meeting").contains("Trip form"));
        Activity search = openSearch(sent, NoticeEmitSearchActivity.class, "Trip");
        assertTrue(waitForRequest("GET /filteredNoticeSearch?").contains("sourceKey=Trip"));
        // The assertion message is the text collected while waiting, so a failure shows what the
        // search screen displayed.
        assertTrue(waitForText(search, "Trip form").toString(), !NoticeTabTest.texts(search.getWindow().getDecorView(), new ArrayList<String>()).contains("Parents meeting"));
    }

    @Test
    public void inboxSearchListsMatches() throws Exception {
        // The inbox search goes to `/noticeList`, not to `/receivedNoticeList`; the keyword is
        // expected as the `courseTag` parameter.
        server.put("/noticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":11,\"title\":\"Sports day\"}]}}}");
        NoticeListActivity inbox = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        waitForText(inbox, "Sports day");
        Activity search = openSearch(inbox, NoticeSearchActivity.class, "Sports");
        String query = waitForRequest("GET /noticeList?");
        assertTrue(query, query.contains("courseTag=Sports"));
        waitForText(search, "Sports day");
    }

    @Test
    public void searchLoadsThePageAfterAFullPageAndTopNotices() throws Exception {
        // Twenty notices and one top notice: the footer asks for page 2, the top notice is no page item.
        StringBuilder list = new StringBuilder("{\"id\":101,\"title\":\"Item 1\"}");
        // Appends items 2 to 20 with ids 102 to 120, which with item 1 makes exactly twenty rows;
        // `lastGetId` 120 matches the last of them.
        for (int i = 2; i <= 20; i++) {
            list.append(",{\"id\":").append(100 + i).append(",\"title\":\"Item ").append(i).append("\"}");
        }
        server.put("/noticeList", "{\"result\":1,\"data\":{\"topNotices\":[{\"id\":7,\"title\":\"Item top\"}],"
                + "\"notices\":{\"lastGetId\":120,\"list\":[" + list + "]}}}");
        NoticeListActivity inbox = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        waitForText(inbox, "Sports day");
        Activity search = openSearch(inbox, NoticeSearchActivity.class, "Item");
        waitForText(search, "Item top");
        // Counting requests first lets the loop below notice the one new request the footer tap
        // sends.
        int before = server.requests().size();
        ListView results = find(search.getWindow().getDecorView(), ListView.class);
        // The last adapter position is treated as the load-more footer; its view is built and
        // clicked directly rather than scrolled to.
        results.getAdapter().getView(results.getCount() - 1, null, results).performClick();
        // Polls at most 1500 rounds of 10 ms, about 15 s, stopping as soon as any new request
        // arrives.
        for (int i = 0; i < 1500 && server.requests().size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The new request must be a `/noticeList` query with `pageNum=2`; the surrounding
        // ampersands keep `pageNum=20` from matching.
        assertTrue(last(), last().startsWith("GET /noticeList?") && last().contains("&pageNum=2&"));
    }

    @Test
    public void praiseAddsTheUserAndOpensThePraiseList() throws Exception {
        // Notice 11 starts with one praise, by Wang Fang, so the signed-in user's own praise
        // should raise the count to two.
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":11,\"title\":\"Sports day\",\"isread\":1,"
                + "\"praise_count\":1,\"praise_users\":[{\"puid\":31,\"uname\":\"Wang Fang\"}]}]}}}");
        server.put("/praise", "{\"result\":1}");
        // `allCount` 2 is the figure the praise-list header is expected to show.
        server.put("/noticePraiseUsers", "{\"result\":1,\"data\":{\"allCount\":2,\"pageCount\":1,\"list\":["
                + "{\"createrPuid\":2002,\"createUserName\":\"alice\"},{\"createrPuid\":31,\"createUserName\":\"Wang Fang\"}]}}");
        // Giving the current user a real name and saving it makes "Alice Chen" the name the detail
        // shows for the user's own praise.
        UserInfo me = LoginManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser();
        me.setRealName("Alice Chen");
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(me);
        NoticeBodyActivity detail = openDetail(Robolectric.buildActivity(NoticeListActivity.class).setup().get(), "Sports day");
        detail.findViewById(R.id.btnPraise).performClick();
        String praise = waitForRequest("GET /praise?");
        // Praise of an inbox notice is expected as `type=0`, the notice id and `praise=1`.
        assertTrue(praise, praise.contains("type=0&id=11&praise=1"));
        TextView users = detail.findViewById(R.id.tvPraiseUser);
        // Waits up to about 15 s for the praise row to show the new count of two.
        for (int i = 0; i < 1500 && !users.getText().toString().contains("2人"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The user's own name comes first, joined to the earlier praiser, followed by the count.
        assertTrue(users.getText().toString(), users.getText().toString().startsWith("Alice Chen、Wang Fang  2"));

        detail.findViewById(R.id.rlPraiseUser).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NoticePraiseUserActivity.class.getName(), next.getComponent().getClassName());
        NoticePraiseUserActivity praised = Robolectric.buildActivity(NoticePraiseUserActivity.class, next).setup().get();
        waitForText(praised, "Wang Fang");
        // The praise list asks for notice 11 with one page of 40 users.
        assertTrue(last(), last().contains("noticeId=11&totalPages=1&pageSize=40"));
        // The praise list shows the user names and a header built from `allCount`: 2 people found
        // this notice great.
        assertTrue(NoticeTabTest.texts(praised.getWindow().getDecorView(), new ArrayList<String>()).containsAll(Arrays.asList("alice", "2人觉得这个通知很赞")));
    }

    @Test
    public void ownSentNoticeIsEditedAndRecalled() throws Exception {
        // Notice 21 was created by puid 2002 with `send_sign` 1 and one receiver, which is what
        // offers the edit and recall actions on its detail.
        server.put("/sentNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":21,\"title\":\"Trip form\",\"content\":\"Sign it\","
                + "\"createrPuid\":2002,\"send_sign\":1,\"receiverArray\":[{\"name\":\"Wang Fang\",\"puid\":\"31\",\"type\":1}]},{\"id\":22,\"title\":\"Parents meeting\"}]}}}");
        server.put("/updateNotice", "{\"result\":1,\"data\":{\"id\":21}}");
        NoticeEmitListActivity sent = Robolectric.buildActivity(NoticeEmitListActivity.class).setup().get();
        NoticeBodyActivity detail = openDetail(sent, "Trip form");
        // The edit action starts the composer; its intent carries the notice so the title and
        // content fields come filled.
        detail.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        CreateNoticeActivity2 editor = Robolectric.buildActivity(CreateNoticeActivity2.class, edit).setup().get();
        assertEquals("Trip form", ((EditText) editor.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("Sign it", ((EditText) editor.findViewById(R.id.etContent)).getText().toString());
        ((EditText) editor.findViewById(R.id.etContent)).setText("Sign it today");
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.tvSend).performClick();
        // Waits up to about 15 s for the editor to close, which it does once `/updateNotice`
        // answers with result 1.
        for (int i = 0; i < 1500 && !editor.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String update = server.requests().get(server.requests().size() - 1);
        // The update must be a POST to `/updateNotice` for puid 2002 that carries both the title
        // and the edited content.
        assertTrue(update, update.startsWith("POST /updateNotice?puid=2002") && update.contains("Trip form") && update.contains("Sign it today"));
        assertTrue(editor.isFinishing());

        // A refused recall leaves the notice open with the server's reason.
        server.put("/recallNotice", "{\"result\":0,\"errorMsg\":\"Too late\"}");
        // The first recall is refused with result 0, so the detail must stay open and show
        // `errorMsg` as a toast.
        confirmRecall(detail);
        for (int i = 0; i < 1500 && !"Too late".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Too late", ShadowToast.getTextOfLatestToast());
        assertTrue(!detail.isFinishing());
        // Result 1 now: the detail should finish and hand back the notice marked as recalled.
        server.put("/recallNotice", "{\"result\":1,\"msg\":\"recalled\"}");
        confirmRecall(detail);
        // Checked before the wait, because `confirmRecall` has already waited for the recall
        // request to arrive.
        assertTrue(last(), last().contains("puid=2002&noticeId=21"));
        for (int i = 0; i < 1500 && !detail.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The detail's result intent carries the updated notice under "notice"; status 1 marks it
        // recalled.
        NoticeInfo recalled = shadowOf(detail).getResultIntent().getParcelableExtra("notice");
        assertEquals(1, recalled.getStatus());
    }

    @Test
    public void sentNoticeIsResentAndItsReceiversEdited() throws Exception {
        server.put("/sentNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":21,\"title\":\"Trip form\",\"createrPuid\":2002,\"send_sign\":1},{\"id\":22,\"title\":\"Parents meeting\"}]}}}");
        // Both composers below send through `/noticeUpload`, which always answers id 80.
        server.put("/noticeUpload", "{\"result\":1,\"data\":{\"id\":80}}");
        NoticeBodyActivity detail = openDetail(Robolectric.buildActivity(NoticeEmitListActivity.class).setup().get(), "Trip form");
        // A refused receiver list opens nothing and shows the server's reason.
        server.put("/noticePersonnel", "{\"result\":0,\"errorMsg\":\"No right\"}");
        // With the receiver list refused, `fromMenu` starts no screen and returns null, and the
        // server's reason is shown as a toast.
        assertEquals(null, fromMenu(detail, R.id.tv_resend));
        assertEquals("No right", ShadowToast.getTextOfLatestToast());
        // Receivers: Wang Fang and group "Class 3" (the sender herself and a type-0 row are left out); cc: Li Lei.
        server.put("/noticePersonnel", "{\"result\":1,\"data\":{\"users\":[{\"puid\":\"31\",\"name\":\"Wang Fang\"},{\"puid\":\"2002\",\"name\":\"alice\"}],"
                + "\"datas\":[{\"type\":2,\"name\":\"Class 3\",\"circleId\":\"g5\"},{\"type\":0,\"name\":\"bad\"}],\"tocc\":[{\"type\":1,\"puid\":\"32\",\"name\":\"Li Lei\"}]}}");
        // Resend and edit-receivers read the same personnel answer, so each must open a composer
        // filled the same way.
        for (int item : new int[]{R.id.tv_resend, R.id.tv_edit_receiver}) {
            CreateNoticeActivity2 compose = Robolectric.buildActivity(CreateNoticeActivity2.class, fromMenu(detail, item)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // `chips` counts the views whose text contains the name, so the four numbers are
            // presence checks for each row: to-row for the first three, cc-row for Li Lei.
            assertEquals(Arrays.asList(1, 0, 1, 1), Arrays.asList(chips(compose, R.id.view_wordwrap, "Wang Fang"), chips(compose, R.id.view_wordwrap, "alice"),
                    chips(compose, R.id.view_wordwrap, "Class 3"), chips(compose, R.id.view_wordwrap_cs, "Li Lei")));
            ((EditText) compose.findViewById(R.id.etContent)).setText("Again " + item);
            // The content includes the menu item's id, so each round's upload can be told apart
            // from the previous one.
            String upload = send(compose);
            assertTrue(upload, upload.startsWith("POST /noticeUpload?puid=2002") && upload.contains("Again " + item) && upload.contains("31,"));
            // Besides the receivers and the cc JSON, the upload must carry notice id 21 followed
            // by a comma.
            assertTrue(upload, upload.contains("g5") && upload.contains("\"name\":\"Li Lei\"") && upload.contains("21,"));
        }
    }

    /** Taps the detail's reply bar and a menu entry; returns the screen it opens once /noticePersonnel answers, or null. */
    private Intent fromMenu(Activity detail, int item) throws InterruptedException {
        // Request count before the taps; the loop below does not end on the 1 s minimum until a
        // new request has arrived.
        int before = server.requests().size();
        detail.findViewById(R.id.iv_reply).performClick();
        // The reply bar opens a popup menu; the entry is found in the latest popup window
        // Robolectric recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        Intent next = null;
        // Runs for at least 100 rounds (about 1 s) so a refused answer has time to show its toast;
        // it ends early only when a screen starts, and gives up after 1500 rounds, about 15 s.
        for (int i = 0; i < 1500 && next == null && (server.requests().size() == before || i < 100); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(detail).getNextStartedActivity();
        }
        // Each menu entry must have fetched the receivers of notice 21 for puid 2002, whether or
        // not a screen opened.
        assertTrue(last(), last().startsWith("GET /noticePersonnel?puid=2002&noticeId=21"));
        return next;
    }

    /**
     * Counts the views under the given row whose text contains `name`; `findViewsWithText` matches
     * substrings and ignores case, so 0 means absent.
     */
    private static int chips(Activity compose, int row, String name) {
        ArrayList<View> found = new ArrayList<>();
        compose.findViewById(row).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    @Test
    public void approvalIsRejectedOrApprovedFromItsDetail() throws Exception {
        // A received notice with `sourceType` 4000 and `approveStatus` 2 is shown as a pending
        // approval from Wang Fang, puid 31.
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":31,\"title\":\"Leave request\",\"isread\":1,"
                + "\"sourceType\":4000,\"approveStatus\":2,\"createrPuid\":31,\"createrName\":\"Wang Fang\"}]}}}");
        // A refused rejection shows the server's reason (the page closes on any message).
        server.put("/approve", "{\"result\":0,\"errorMsg\":\"Already decided\"}");
        int[] buttons = {R.id.btn_approval_reject, R.id.btn_approval_approve};
        // Each run holds the opinion typed, the status the request must carry (2 for reject, 1 for
        // approve) and the toast expected: the refused run's `errorMsg`, then the accepted run's
        // `msg`.
        String[][] runs = {{"No", "2", "Already decided"}, {"Fine", "1", "Approved"}};
        for (int r = 0; r < 2; r++) {
            String[] run = runs[r];
            // A fresh inbox and detail are built each run, since the previous detail has finished.
            NoticeBodyActivity detail = openDetail(Robolectric.buildActivity(NoticeListActivity.class).setup().get(), "Leave request");
            ((EditText) detail.findViewById(R.id.et_approval_opinion)).setText(run[0]);
            detail.findViewById(buttons[r]).performClick();
            // The opinion is expected verbatim as `remark`; "No" and "Fine" need no encoding, so
            // the exact prefix can match.
            waitForRequest("GET /approve?puid=2002&noticeId=31&sourceType=4000&status=" + run[1] + "&remark=" + run[0]);
            for (int i = 0; i < 1500 && !detail.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(run[2], ShadowToast.getTextOfLatestToast());
            assertTrue(detail.isFinishing());
            // Only the first run sees the refusal; the second run gets result 1 with `msg`
            // "Approved".
            server.put("/approve", "{\"result\":1,\"msg\":\"Approved\"}");
        }

        // Passed on to another approver: the composer quotes it, with the opinion as text and the applicant as cc.
        NoticeBodyActivity detail = openDetail(Robolectric.buildActivity(NoticeListActivity.class).setup().get(), "Leave request");
        ((EditText) detail.findViewById(R.id.et_approval_opinion)).setText("Please check");
        detail.findViewById(R.id.btn_approval_submit).performClick();
        Intent pass = shadowOf(detail).getNextStartedActivity();
        // Passing the approval on starts the forward-approval screen, which the next line builds
        // as an `ActivityController` so the picker helpers can pause and resume it.
        assertEquals(com.elnoren.mobile.notify.ui.ForwardNoticeApproveActivity.class.getName(), pass.getComponent().getClassName());
        ActivityController<com.elnoren.mobile.notify.ui.ForwardNoticeApproveActivity> screen =
                Robolectric.buildActivity(com.elnoren.mobile.notify.ui.ForwardNoticeApproveActivity.class, pass).setup();
        // Assigning it to `CreateNoticeActivity2` means the forward-approval screen is a subclass
        // of the composer.
        CreateNoticeActivity2 compose = screen.get();
        assertEquals("Please check", ((EditText) compose.findViewById(R.id.etContent)).getText().toString());
        assertEquals(1, chips(compose, R.id.view_wordwrap_cs, "Wang Fang"));
        server.put("/noticeUpload", "{\"result\":1,\"data\":{\"id\":83}}");
        NoticeComposeTest.pickByDepartment(compose, screen, R.id.btn_add, "Li Lei");
        String upload = send(compose);
        // The upload quotes the approval's title, carries the opinion, the newly picked Li Lei
        // (puid 32) and the applicant (puid 31).
        assertTrue(upload, upload.contains("Leave request") && upload.contains("Please check") && upload.contains("32,") && upload.contains("31,"));
        // The applicant goes into the cc JSON as a type "1" entry.
        assertTrue(upload, upload.contains("[{\"puid\":\"31\",\"name\":\"Wang Fang\",\"type\":\"1\"}]"));
    }

    @Test
    public void noticeIsForwardedFromItsDetail() throws Exception {
        NoticeBodyActivity detail = openDetail(Robolectric.buildActivity(NoticeListActivity.class).setup().get(), "Sports day");
        detail.findViewById(R.id.iv_reply).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_forward).performClick();
        Intent forward = shadowOf(detail).getNextStartedActivity();
        ActivityController<CreateNoticeActivity2> screen = Robolectric.buildActivity(CreateNoticeActivity2.class, forward).setup();
        CreateNoticeActivity2 compose = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The composer lists the quoted notice in its shown `ListView`; only adapter items that
        // are `NoticeInfo` are counted, so other rows are ignored.
        android.widget.Adapter quoted = find(compose.getWindow().getDecorView(), ListView.class).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < quoted.getCount(); i++) {
            if (quoted.getItem(i) instanceof NoticeInfo) {
                titles.add(((NoticeInfo) quoted.getItem(i)).getTitle());
            }
        }
        // Exactly one notice is quoted: the one the forward started from.
        assertEquals("[Sports day]", titles.toString());

        // Sent on to a person (department picker), a group (group picker) and a chat group (unit 1385 offers chats), quoting notice 11.
        TestSession.signIn("1001", "2002", "alice", "1385");
        server.put("/noticeUpload", "{\"result\":1,\"data\":{\"id\":79}}");
        NoticeComposeTest.pickByDepartment(compose, screen, R.id.btn_add, "Wang Fang");
        pickReceivers(compose, screen, R.string.pcenter_message_SendWeChat_SelectGroup, "Class 3", R.string.contacts_ok);
        // Creates chat group u41 with member u42 so the chat-group picker has a group to offer.
        com.hyphenate.chat.EMClient.getInstance().groupManager().createGroup("u41", "Parents", "", new String[]{"u42"});
        pickReceivers(compose, screen, R.string.pcenter_notes_group_addmember_MyGrouChat, "Parents", R.string.album_done);
        ((EditText) compose.findViewById(R.id.etContent)).setText("See below");
        String upload = send(compose);
        assertTrue(upload, upload.startsWith("POST /noticeUpload?puid=2002") && part(upload, "content").equals("See below"));
        // Each value is read from its own multipart part: the quoted title, Wang Fang's puid, the
        // group id and notice 11 in `replyFloor`.
        assertEquals(Arrays.asList("Sports day", "31,", "g5", "11,"), Arrays.asList(part(upload, "title"), part(upload, "topuids"), part(upload, "tocircles"), part(upload, "replyFloor")));
        // The chat group's ids may come in either order, so both orders are accepted.
        assertTrue(part(upload, "touids"), part(upload, "touids").matches("u41,u42|u42,u41"));
    }

    /** The value of a form part of a multipart request. */
    static String part(String request, String name) {
        // Cuts the request at the first part whose name matches; if none does, `indexOf` gives -1
        // and `substring` throws.
        String rest = request.substring(request.indexOf("name=\"" + name + "\""));
        // The value runs from the blank line after the part headers to the next CRLF and boundary;
        // for example, `name="content"\r\n\r\nSee below\r\n--b` gives "See below".
        return rest.substring(rest.indexOf("\r\n\r\n") + 4, rest.indexOf("\r\n--"));
    }

    @Test
    public void circleNoticeGoesThroughTheCircleUpload() throws Exception {
        // Opening the composer in circle mode sends it through `/circleNoticeUpload` instead of
        // `/noticeUpload`.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CreateNoticeActivity2.class)
                .putExtra(com.elnoren.mobile.common.ExtraConstants.EXTRA_FROM, com.elnoren.mobile.common.ExtraConstants.MODE_CIRCLE);
        ActivityController<CreateNoticeActivity2> screen = Robolectric.buildActivity(CreateNoticeActivity2.class, open).setup();
        CreateNoticeActivity2 compose = screen.get();
        // Circle mode offers its own group row, whose label is a different string resource from
        // the normal group picker's.
        pickReceivers(compose, screen, R.string.pcenter_message_SendWeChat_SelectGroup_gl, "Class 3", R.string.contacts_ok);
        ((EditText) compose.findViewById(R.id.etTitle)).setText("Club fees");
        // A refused upload keeps the screen open with the server's reason.
        server.put("/circleNoticeUpload", "{\"result\":0,\"errorMsg\":\"Group closed\"}");
        compose.findViewById(R.id.tvSend).performClick();
        // Polls up to 1000 rounds, about 10 s, for the refusal toast.
        for (int i = 0; i < 1000 && !"Group closed".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Group closed", ShadowToast.getTextOfLatestToast());
        assertTrue(!compose.isFinishing());
        server.put("/circleNoticeUpload", "{\"result\":1,\"data\":{\"id\":81}}");
        String upload = send(compose);
        // The circle upload carries the picked group `g5` and a `uuid` in its query string.
        assertTrue(upload, upload.startsWith("POST /circleNoticeUpload?puid=2002&tocircles=g5&uuid=") && upload.contains("Club fees"));
        // A circle notice also sends `circleId` and `transfer` as form parts.
        assertTrue(upload, upload.contains("name=\"circleId\"") && upload.contains("name=\"transfer\""));
    }

    @Test
    public void noticeCarriesAlbumPicturesAndFiles() throws Exception {
        server.put("/noticeUpload", "{\"result\":1,\"data\":{\"id\":82}}");
        ActivityController<CreateNoticeActivity2> screen = NoticeComposeTest.openCompose();
        CreateNoticeActivity2 compose = screen.get();
        NoticeComposeTest.pickByDepartment(compose, screen, R.id.btn_add, "Wang Fang");
        ((EditText) compose.findViewById(R.id.etTitle)).setText("Photos");
        // The operation icon opens the footer panel; advancing the looper clock by 300 ms runs
        // tasks that were posted with a delay, so the attach grid can appear.
        compose.findViewById(R.id.iv_operation).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // Two pictures from the album.
        ArrayList<com.gartetor.common.ImageItem> pictures = new ArrayList<>();
        // Real 40×30 PNG files are written to the cache directory so the picture paths point at
        // readable images.
        for (String name : new String[]{"a.png", "b.png"}) {
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
            com.gartetor.common.ImageItem item = new com.gartetor.common.ImageItem();
            item.setImagePath(file.getPath());
            pictures.add(item);
        }
        // The album result is delivered to whatever screen the picture entry started, as a list
        // under "selectedBmp".
        shadowOf(compose).receiveResult(attach(compose, R.string.attach_picture), Activity.RESULT_OK, new Intent().putExtra("selectedBmp", pictures));
        // Two cloud disk files, then a local file; a file pick that returns nothing is refused.
        Bundle cloud = new Bundle();
        // Cloud picks come back as a Bundle under "data", holding a parcelable list under
        // "selectedCloudList".
        cloud.putParcelableArrayList("selectedCloudList", new ArrayList<>(Arrays.asList(file("r1", "plan.pdf"), file("r2", "map.jpg"))));
        shadowOf(compose).receiveResult(attach(compose, R.string.attach_yun_pan), Activity.RESULT_OK, new Intent().putExtra("data", cloud));
        attach(compose, R.string.attach_local_file);
        // The local-file entry opens a popup first; its phone-file row is what starts the file
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_phone_file).performClick();
        Intent files = shadowOf(compose).getNextStartedActivity();
        // An empty file list must be refused with a file-selection-failed toast, and nothing
        // should be attached.
        shadowOf(compose).receiveResult(files, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", new ArrayList<>()));
        assertEquals("选择文件失败!", ShadowToast.getTextOfLatestToast());
        shadowOf(compose).receiveResult(files, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", new ArrayList<>(Arrays.asList(file("r3", "list.xls")))));

        send(compose);
        String upload = waitForRequest("POST /noticeUpload?");
        // Splitting on `name="files"` gives 3 pieces when there are 2 file parts, one for each
        // album picture.
        assertEquals(upload, 3, upload.split("name=\"files\"").length);
        String attached = upload.substring(upload.indexOf("name=\"attachment\""));
        // From the attachment part on, 4 pieces mean 3 `"resid"` keys: the two cloud files and the
        // local file.
        assertEquals(attached, 4, attached.split("\"resid\"").length);
        assertTrue(attached, attached.contains("plan.pdf") && attached.contains("map.jpg") && attached.contains("list.xls"));
        // Runs the composer through pause, stop and destroy so its teardown is exercised.
        screen.pause().stop().destroy();
    }

    /** Taps an entry of the compose screen's attach menu; returns the screen it opens. */
    private static Intent attach(CreateNoticeActivity2 compose, int entry) {
        // The attach menu is the shown `GridView` inside the footer panel; its adapter items are
        // the entry labels.
        android.widget.GridView menu = find(compose.findViewById(R.id.fl_footer_panel), android.widget.GridView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (compose.getString(entry).equals(menu.getAdapter().getItem(i))) {
                // Clicks each position whose label equals the entry's string, passing no view.
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Null if the tapped entry started no screen.
        return shadowOf(compose).getNextStartedActivity();
    }

    /**
     * A cloud disk entry with the given `resid` and name, flagged as a file.
     */
    private static com.elnoren.mobile.clouddisk.bean.CloudDiskFile1 file(String resid, String name) {
        com.elnoren.mobile.clouddisk.bean.CloudDiskFile1 file = new com.elnoren.mobile.clouddisk.bean.CloudDiskFile1();
        file.setResid(resid);
        file.setName(name);
        file.setIsfile(true);
        return file;
    }

    /** Opens the "to" picker, taps the row, ticks the named item on the screen it opens and confirms; the results go back. */
    public static void pickReceivers(Activity compose, ActivityController<?> screen, int row, String name, int confirm) throws Exception {
        compose.findViewById(R.id.btn_add).performClick();
        Intent to = shadowOf(compose).getNextStartedActivity();
        // The composer is paused and stopped as if covered by the receiver screen, and is
        // restarted once the results are back.
        screen.pause().stop();
        Activity receivers = NoticeComposeTest.start(to);
        NoticeComposeTest.shownText(receivers.getWindow().getDecorView(), receivers.getString(row)).performClick();
        Intent open = shadowOf(receivers).getNextStartedActivity();
        Activity picker = NoticeComposeTest.start(open);
        NoticeComposeTest.tap(picker, name);
        NoticeComposeTest.shownText(picker.getWindow().getDecorView(), picker.getString(confirm)).performClick();
        // Hands the picker's result to the receiver screen, then the receiver screen's result to
        // the composer, in the order the screens were opened.
        NoticeComposeTest.back(receivers, open, picker);
        NoticeComposeTest.back(compose, to, receivers);
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps send and waits for the screen to close; returns the last request. */
    String send(CreateNoticeActivity2 compose) throws InterruptedException {
        // Flushes pending main-looper work so the composer is settled before send is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        compose.findViewById(R.id.tvSend).performClick();
        // Polls up to 1000 rounds, about 10 s, for the composer to finish.
        for (int i = 0; i < 1000 && !compose.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with the last request as its message if the screen never closed.
        assertTrue(last(), compose.isFinishing());
        return last();
    }

    @Test
    public void ccPickerFillsTheCcRow() throws Exception {
        ActivityController<CreateNoticeActivity2> screen = NoticeComposeTest.openCompose();
        CreateNoticeActivity2 compose = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cc row is tapped before its add button is used to pick Li Lei.
        compose.findViewById(R.id.vg_receiver_cs).performClick();
        NoticeComposeTest.pickByDepartment(compose, screen, R.id.btn_add_cs, "Li Lei");
        ArrayList<View> chips = new ArrayList<>();
        compose.findViewById(R.id.view_wordwrap_cs).findViewsWithText(chips, "Li Lei", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, chips.size());

        // With "to" Wang Fang picked as well, the notice goes out with Li Lei as cc.
        server.put("/noticeUpload", "{\"result\":1,\"data\":{\"id\":78}}");
        ((EditText) compose.findViewById(R.id.etTitle)).setText("Bus times");
        NoticeComposeTest.pickByDepartment(compose, screen, R.id.btn_add, "Wang Fang");
        String upload = send(compose);
        assertTrue(upload, upload.startsWith("POST /noticeUpload?puid=2002") && upload.contains("Bus times"));
        // Li Lei goes out as a type "1" cc entry, and Wang Fang's puid 31 is among the receivers.
        assertTrue(upload, upload.contains("[{\"puid\":\"32\",\"name\":\"Li Lei\",\"type\":\"1\"}]") && upload.contains("31,"));
    }

    /**
     * Taps recall, confirms in the dialog and waits until a new request reaches the server; the
     * caller checks the outcome.
     */
    private void confirmRecall(Activity detail) throws InterruptedException {
        int before = server.requests().size();
        detail.findViewById(R.id.tv_retracement).performClick();
        // Collects every `Button` in the latest dialog and clicks the one labelled 撤回.
        for (Button button : buttons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<Button>())) {
            if (button.getText().toString().equals("撤回")) {
                button.performClick();
            }
        }
        // Waits up to about 15 s for a new request, then requires it to be the recall.
        for (int i = 0; i < 1500 && server.requests().size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(last(), last().startsWith("GET /recallNotice?"));
    }

    /**
     * Depth-first walk that appends every `Button` under `view`, including `view` itself, to `out`
     * and returns it.
     */
    private static List<Button> buttons(View view, List<Button> out) {
        if (view instanceof Button) {
            out.add((Button) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            buttons(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Waits for the title, then taps the list's first data row; the wanted notice must be that
     * first row, because the tap is not matched by title.
     */
    public static NoticeBodyActivity openDetail(Activity inbox, String title) throws Exception {
        waitForText(inbox, title);
        ListView rows = find(inbox.getWindow().getDecorView(), ListView.class);
        // `getHeaderViewsCount()` is the adapter position of the first row after the header views.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        // The detail is built from the intent the list started, so it receives the tapped notice.
        NoticeBodyActivity detail = Robolectric.buildActivity(NoticeBodyActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    private Activity openSearch(Activity list, Class<? extends Activity> type, String keyword) throws Exception {
        // Tapping the shown search bar must start a screen of the expected class, which is then
        // built and given the keyword.
        find(list.getWindow().getDecorView(), SearchBar.class).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the keyword is typed; callers wait for the resulting request themselves.
        find(search.getWindow().getDecorView(), EditText.class).setText(keyword);
        return search;
    }

    /** Waits up to 15 s for a request that starts with the prefix and returns the latest such one. */
    private String waitForRequest(String prefix) throws InterruptedException {
        String found = "";
        // Each round rescans every request, keeping the latest match, and sleeps once more before
        // the check ends the loop.
        for (int i = 0; i < 1500 && found.isEmpty(); i++) {
            for (String request : server.requests()) {
                found = request.startsWith(prefix) ? request : found;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On a timeout, the failure message lists every request the server saw.
        assertTrue(String.valueOf(server.requests()), found.startsWith(prefix));
        return found;
    }

    private String last() {
        // An empty string when no request has arrived yet, so callers can use it as an assertion
        // message.
        return server.requests().isEmpty() ? "" : server.requests().get(server.requests().size() - 1);
    }

    /**
     * Depth-first search for the first view of the type that is shown, meaning it and its
     * ancestors are visible and attached to a window; returns null if none is found.
     */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
