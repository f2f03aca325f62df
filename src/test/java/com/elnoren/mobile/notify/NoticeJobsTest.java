package com.elnoren.mobile.notify;

import static com.elnoren.mobile.notify.NoticeDetailReplyTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeEmitListActivity;
import com.elnoren.mobile.notify.ui.NoticeEmitSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticePraiseUserActivity;
import com.elnoren.mobile.notify.ui.NoticeSearchActivity;
import com.elnoren.mobile.notify.ui.SelReceiverActivity;
import com.elnoren.mobile.notify.ui.SelReceiverScActivity;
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
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        MainTabActivityTest.bindAccountService(RuntimeEnvironment.getApplication());
        TestSession.signIn("1001", "2002", "alice");
        TestSession.resetTapClock();
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":11,\"title\":\"Sports day\",\"isread\":1}]}}}");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void sentListOpensFromTheInboxAndSearches() throws Exception {
        server.put("/sentNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":21,\"title\":\"Trip form\"},{\"id\":22,\"title\":\"Parents meeting\"}]}}}");
        server.put("/filteredNoticeSearch", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":21,\"title\":\"Trip form\"}]}}}");
        NoticeListActivity inbox = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        waitForText(inbox, "Sports day");
        find(inbox.getWindow().getDecorView(), NoticeSendHeaderView.class).performClick();
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(NoticeEmitListActivity.class.getName(), open.getComponent().getClassName());

        NoticeEmitListActivity sent = Robolectric.buildActivity(NoticeEmitListActivity.class, open).setup().get();
        assertTrue(waitForText(sent, "Parents meeting").contains("Trip form"));
        Activity search = openSearch(sent, NoticeEmitSearchActivity.class, "Trip");
        waitForRequest("GET /filteredNoticeSearch?");
        assertTrue(last().contains("sourceKey=Trip"));
        assertTrue(waitForText(search, "Trip form").toString(), !NoticeTabTest.texts(search.getWindow().getDecorView(), new ArrayList<String>()).contains("Parents meeting"));
    }

    @Test
    public void inboxSearchListsMatches() throws Exception {
        server.put("/noticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":11,\"title\":\"Sports day\"}]}}}");
        NoticeListActivity inbox = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        waitForText(inbox, "Sports day");
        Activity search = openSearch(inbox, NoticeSearchActivity.class, "Sports");
        waitForRequest("GET /noticeList?");
        assertTrue(last(), last().contains("courseTag=Sports"));
        waitForText(search, "Sports day");
    }

    @Test
    public void praiseAddsTheUserAndOpensThePraiseList() throws Exception {
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":11,\"title\":\"Sports day\",\"isread\":1,"
                + "\"praise_count\":1,\"praise_users\":[{\"puid\":31,\"uname\":\"Wang Fang\"}]}]}}}");
        server.put("/praise", "{\"result\":1}");
        server.put("/noticePraiseUsers", "{\"result\":1,\"data\":{\"allCount\":2,\"pageCount\":1,\"list\":["
                + "{\"createrPuid\":2002,\"createUserName\":\"alice\"},{\"createrPuid\":31,\"createUserName\":\"Wang Fang\"}]}}");
        UserInfo me = LoginManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser();
        me.setRealName("Alice Chen");
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(me);
        NoticeBodyActivity detail = openDetail(Robolectric.buildActivity(NoticeListActivity.class).setup().get(), "Sports day");
        detail.findViewById(R.id.btnPraise).performClick();
        waitForRequest("GET /praise?");
        assertTrue(last(), last().contains("type=0&id=11&praise=1"));
        TextView users = detail.findViewById(R.id.tvPraiseUser);
        for (int i = 0; i < 300 && !users.getText().toString().contains("2人"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(users.getText().toString(), users.getText().toString().startsWith("Alice Chen、Wang Fang  2"));

        detail.findViewById(R.id.rlPraiseUser).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NoticePraiseUserActivity.class.getName(), next.getComponent().getClassName());
        NoticePraiseUserActivity praised = Robolectric.buildActivity(NoticePraiseUserActivity.class, next).setup().get();
        waitForText(praised, "Wang Fang");
        assertTrue(last(), last().contains("noticeId=11&totalPages=1&pageSize=40"));
        assertTrue(NoticeTabTest.texts(praised.getWindow().getDecorView(), new ArrayList<String>()).containsAll(Arrays.asList("alice", "2人觉得这个通知很赞")));
    }

    @Test
    public void ownSentNoticeIsEditedAndRecalled() throws Exception {
        server.put("/sentNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":21,\"title\":\"Trip form\",\"content\":\"Sign it\","
                + "\"createrPuid\":2002,\"send_sign\":1,\"receiverArray\":[{\"name\":\"Wang Fang\",\"puid\":\"31\",\"type\":1}]},{\"id\":22,\"title\":\"Parents meeting\"}]}}}");
        server.put("/updateNotice", "{\"result\":1,\"data\":{\"id\":21}}");
        NoticeEmitListActivity sent = Robolectric.buildActivity(NoticeEmitListActivity.class).setup().get();
        NoticeBodyActivity detail = openDetail(sent, "Trip form");
        detail.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        CreateNoticeActivity2 editor = Robolectric.buildActivity(CreateNoticeActivity2.class, edit).setup().get();
        assertEquals("Trip form", ((EditText) editor.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("Sign it", ((EditText) editor.findViewById(R.id.etContent)).getText().toString());
        ((EditText) editor.findViewById(R.id.etContent)).setText("Sign it today");
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.tvSend).performClick();
        for (int i = 0; i < 300 && !editor.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String update = server.requests().get(server.requests().size() - 1);
        assertTrue(update, update.startsWith("POST /updateNotice?puid=2002") && update.contains("Trip form") && update.contains("Sign it today"));
        assertTrue(editor.isFinishing());

        // A refused recall leaves the notice open with the server's reason.
        server.put("/recallNotice", "{\"result\":0,\"errorMsg\":\"Too late\"}");
        confirmRecall(detail);
        for (int i = 0; i < 300 && !"Too late".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Too late", ShadowToast.getTextOfLatestToast());
        assertTrue(!detail.isFinishing());
        server.put("/recallNotice", "{\"result\":1,\"msg\":\"recalled\"}");
        confirmRecall(detail);
        assertTrue(last(), last().contains("puid=2002&noticeId=21"));
        for (int i = 0; i < 300 && !detail.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        NoticeInfo recalled = shadowOf(detail).getResultIntent().getParcelableExtra("notice");
        assertEquals(1, recalled.getStatus());
    }

    @Test
    public void noticeIsForwardedFromItsDetail() throws Exception {
        NoticeBodyActivity detail = openDetail(Robolectric.buildActivity(NoticeListActivity.class).setup().get(), "Sports day");
        detail.findViewById(R.id.iv_reply).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_forward).performClick();
        Intent forward = shadowOf(detail).getNextStartedActivity();
        CreateNoticeActivity2 compose = Robolectric.buildActivity(CreateNoticeActivity2.class, forward).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Adapter quoted = find(compose.getWindow().getDecorView(), ListView.class).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < quoted.getCount(); i++) {
            if (quoted.getItem(i) instanceof NoticeInfo) {
                titles.add(((NoticeInfo) quoted.getItem(i)).getTitle());
            }
        }
        assertEquals("[Sports day]", titles.toString());
    }

    @Test
    public void ccPickerFillsTheCcRow() throws Exception {
        UserInfo me = LoginManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser();
        me.setUnitId("u1");
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(me);
        ActivityController<CreateNoticeActivity2> screen = Robolectric.buildActivity(CreateNoticeActivity2.class).setup();
        CreateNoticeActivity2 compose = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        compose.findViewById(R.id.vg_receiver_cs).performClick();
        compose.findViewById(R.id.btn_add_cs).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivity();
        assertEquals(SelReceiverScActivity.class.getName(), pick.getComponent().getClassName());
        screen.pause().stop();
        SelReceiverScActivity cc = Robolectric.buildActivity(SelReceiverScActivity.class, pick).setup().get();
        NoticeComposeTest.shownText(cc.getWindow().getDecorView(), cc.getString(R.string.pcenter_message_root_contacts)).performClick();
        Intent dept = shadowOf(cc).getNextStartedActivity();
        ContactPersonInfo li = new ContactPersonInfo();
        li.setName("Li Lei");
        li.setPuid("32");
        shadowOf(cc).receiveResult(dept, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", new ArrayList<>(Arrays.asList(li))));
        assertTrue(cc.isFinishing());
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, null);
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> chips = new ArrayList<>();
        compose.findViewById(R.id.view_wordwrap_cs).findViewsWithText(chips, "Li Lei", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, chips.size());

        // With "to" Wang Fang picked as well, the notice goes out with Li Lei as cc.
        server.put("/noticeUpload", "{\"result\":1,\"data\":{\"id\":78}}");
        ((EditText) compose.findViewById(R.id.etTitle)).setText("Bus times");
        compose.findViewById(R.id.btn_add).performClick();
        Intent to = shadowOf(compose).getNextStartedActivity();
        screen.pause().stop();
        SelReceiverActivity receivers = Robolectric.buildActivity(SelReceiverActivity.class, to).setup().get();
        NoticeComposeTest.shownText(receivers.getWindow().getDecorView(), cc.getString(R.string.pcenter_message_root_contacts)).performClick();
        ContactPersonInfo wang = new ContactPersonInfo();
        wang.setName("Wang Fang");
        wang.setPuid("31");
        shadowOf(receivers).receiveResult(shadowOf(receivers).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", new ArrayList<>(Arrays.asList(wang))));
        shadowOf(compose).receiveResult(to, Activity.RESULT_OK, null);
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        compose.findViewById(R.id.tvSend).performClick();
        for (int i = 0; i < 500 && !compose.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String upload = last();
        assertTrue(upload, upload.startsWith("POST /noticeUpload?puid=2002") && upload.contains("Bus times"));
        assertTrue(upload, upload.contains("[{\"puid\":\"32\",\"name\":\"Li Lei\",\"type\":\"1\"}]") && upload.contains("31,"));
        assertTrue(compose.isFinishing());
    }

    private void confirmRecall(Activity detail) throws InterruptedException {
        int before = server.requests().size();
        detail.findViewById(R.id.tv_retracement).performClick();
        for (Button button : buttons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<Button>())) {
            if (button.getText().toString().equals("撤回")) {
                button.performClick();
            }
        }
        for (int i = 0; i < 300 && server.requests().size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(last(), last().startsWith("GET /recallNotice?"));
    }

    private static List<Button> buttons(View view, List<Button> out) {
        if (view instanceof Button) {
            out.add((Button) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            buttons(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private NoticeBodyActivity openDetail(Activity inbox, String title) throws Exception {
        waitForText(inbox, title);
        ListView rows = find(inbox.getWindow().getDecorView(), ListView.class);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        NoticeBodyActivity detail = Robolectric.buildActivity(NoticeBodyActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    private Activity openSearch(Activity list, Class<? extends Activity> type, String keyword) throws Exception {
        find(list.getWindow().getDecorView(), SearchBar.class).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        find(search.getWindow().getDecorView(), EditText.class).setText(keyword);
        return search;
    }

    private void waitForRequest(String prefix) throws InterruptedException {
        for (int i = 0; i < 300 && !last().startsWith(prefix); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(last(), last().startsWith(prefix));
    }

    private String last() {
        return server.requests().isEmpty() ? "" : server.requests().get(server.requests().size() - 1);
    }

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
