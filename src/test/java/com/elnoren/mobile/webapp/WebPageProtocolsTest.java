/*
 * Robolectric tests for the web viewer's JS bridge. setUp starts a stub server, saves a signed-in
 * user with id 1001 and puid 2002, and opens WebAppViewerActivity on a stub page. call posts a
 * command by name to the bridge registered on the WebView. Replies come back as
 * javascript:jsBridge.trigger URLs, which are read as the WebView's last loaded URL, either at
 * once or by polling with waitFor. Other commands are checked through the intent they start, a
 * result fed back with receiveResult, the stub server's request log, or the local resource tables.
 */
package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.attention.log.UsageLogActivity;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.contacts.ui.ContactsListFragment;
import com.elnoren.mobile.fanya.ui.TeacherClassManagerActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.notify.ui.NoticeEmitListActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.elnoren.mobile.classicalcourse.CCLivePlayActivity;
import com.elnoren.mobile.classicalcourse.CCParams;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ui.AddMemberActivity;
import com.elnoren.mobile.contacts.ui.GroupListActivity;
import com.elnoren.mobile.contacts.ui.SystemContactsActivity;
import com.elnoren.mobile.editor.ui.WebEditorActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.personalInfo.AddedGroupsFragment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.dao.HomeResourceDao;
import com.elnoren.mobile.resource.dao.ResourceDao2;
import com.elnoren.mobile.resource.home.HomeResource;
import com.elnoren.mobile.resource.ui.UserResourceActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.jsprotocal.WebViewerLoader;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.stub.LocalServer;
import com.gartetor.common.ImageItem;
import com.gartetor.ui.WebClient;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A web page in the viewer calls the app by command name through its JS bridge; the command's
 * protocol does the job and its reply reaches the page as a jsBridge event.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageProtocolsTest {

    /**
     * A new one per test, stopped in tearDown.
     */
    private LocalServer server;
    /**
     * Replaced by openViewer, so calls after a reopen reach the new page.
     */
    private Activity viewer;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        TestSession.resetTapClock();
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setName("alice");
        user.setLoginState(1);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        // The viewer's first load of the page URL gets this empty answer from the stub server.
        server.put("/page", "{}");
        openViewer();
    }

    /**
     * Builds a new viewer on the stub page and sets both fields; used by tests that need a fresh
     * page after the first one finishes or after the URL registry changes.
     */
    private void openViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(server.url() + "/page");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
                .putExtra("webViewerParams", params);
        viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        // The WebView sits somewhere in the fragment's layout, so it is found by walking the view
        // tree.
        webView = findWebView(viewer.getWindow().getDecorView());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void pageHearsWhetherARecentResourceIsOfASupportedKind() throws Exception {
        // content is sent as a nested object, not as a JSON string.
        call("CLIENT_RES_RECENTLY", "{\"cataid\":\"100000015\",\"key\":\"k1\",\"content\":{\"resTitle\":\"Site\"}}");
        String reply = lastJs();
        // Replies are loaded into the WebView as a trigger call named after the command, followed
        // by its JSON.
        assertTrue(reply, reply.startsWith("javascript:jsBridge.trigger('CLIENT_RES_RECENTLY', "));
        assertTrue(reply, reply.contains("\"status\":1"));

        // A kind the app does not support is answered with status 0.
        call("CLIENT_RES_RECENTLY", "{\"cataid\":\"100000099\",\"key\":\"k2\"}");
        assertTrue(lastJs(), lastJs().contains("\"status\":0"));
    }

    @Test
    public void pageRemovesASubscriptionOnTheServerAndHere() throws Exception {
        Resource res = new Resource();
        // The owner matches the saved user's id 1001, so the row counts as this user's
        // subscription.
        res.setOwner("1001");
        res.setCataid("100000001");
        res.setKey("s9");
        ResourceDao2 dao = ResourceDao2.getInstance(viewer);
        dao.insert(res);
        // With result 0 the row has to stay, which the exists check right after the reply
        // confirms.
        server.put("/removeResource", "{\"result\":0,\"msg\":\"busy\"}");
        call("CLIENT_REMOVE_RES", "{\"cataid\":\"100000001\",\"key\":\"s9\"}");
        waitFor("\"status\":0");
        assertTrue(dao.exists("1001", "100000001", "s9"));

        server.put("/removeResource", "{\"result\":1}");
        call("CLIENT_REMOVE_RES", "{\"cataid\":\"100000001\",\"key\":\"s9\"}");
        // The success reply has this exact spacing, so the whole object is matched.
        waitFor("{\"key\":\"s9\", \"cataid\":\"100000001\", \"status\":1}");
        assertFalse(dao.exists("1001", "100000001", "s9"));
        // The removal request carries the signed-in user's id as uid, not the puid.
        assertTrue(server.requests().toString(), server.requests().toString()
                .contains("/removeResource?uid=1001&cataid=100000001&key=s9"));
    }

    @Test
    public void pageOpensAUsersSubscriptionsListedByTheServer() throws Exception {
        server.put("/getUserSubscriptions", "{\"result\":1,\"data\":{\"list\":["
                + "{\"cataid\":\"100000001\",\"key\":\"c1\",\"name\":\"Algebra\",\"content\":{\"name\":\"Algebra\"}}]}}");
        // puid 3003 is not the signed-in user's; sex 0 decides which title the list screen gets.
        call("CLIENT_OPEN_ABOUTUSER_SUBRES", "{\"puid\":3003,\"sex\":0}");
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(UserResourceActivity.class.getName(), next.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(UserResourceActivity.class, next).setup().get();
        assertEquals("她的订阅", list.getTitle().toString());
        // The list view is the first child of the content root.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Polls until the server's list has filled the adapter.
        for (int i = 0; i < 1500 && listView.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The adapter holds the names as strings.
        assertEquals("Algebra", listView.getAdapter().getItem(0));
    }

    @Test
    public void pageOpensAUsersUsageLog() {
        // puid 2002 is the signed-in user's own, and it is passed on as a string extra.
        call("CLIENT_OPEN_ABOUTUSER_USAGELOG", "{\"puid\":2002,\"sex\":1}");
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(UsageLogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2002", next.getStringExtra("puid"));
        assertEquals("我的动态", next.getStringExtra("title"));
    }

    @Test
    public void pageOpensAUsersNotesAndGroupsListedByTheServer() throws Exception {
        server.put("/getUserNotes", "{\"result\":1,\"data\":{\"list\":[{\"title\":\"Week 1\"}]}}");
        // sex 1 here and sex 0 in the groups call below each decide the title the screen gets.
        call("CLIENT_OPEN_ABOUTUSER_SHARENOTES", "{\"puid\":3003,\"realname\":\"Bo\",\"sex\":1}");
        assertEquals("Week 1", firstListed(shadowOf(viewer).getNextStartedActivity(), "他的笔记"));
        // The request carries the page's puid plus a fixed note tag.
        assertTrue(server.requests().toString(), server.requests().toString()
                .contains("/getUserNotes?puid=3003&tag=note_topic"));
        // The groups screen itself is the profile part's (AddedGroupsFragment).
        call("CLIENT_OPEN_ABOUTUSER_GROUPS", "{\"puid\":3003,\"realname\":\"Bo\",\"sex\":0}");
        Intent groups = shadowOf(viewer).getNextStartedActivity();
        // The groups screen opens through a fragment host, with the fragment class named in an
        // extra.
        assertEquals(AddedGroupsFragment.class.getName(), groups.getStringExtra("fragment"));
        assertEquals("她加入的小组", groups.getStringExtra("title"));
        // The page sends puid as a number, but the UserInfo passed on holds it as the string
        // "3003".
        assertEquals("3003", ((UserInfo) groups.getSerializableExtra("userInfo")).getPuid());
    }

    /** Starts the fragment screen the intent names; its title and the first item it lists. */
    private static String firstListed(Intent intent, String title) throws Exception {
        // The screen class comes from the intent's component, and it is built with that same
        // intent so the fragment gets its extras.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity host = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(title, ((TitleBarView) host.findViewById(R.id.viewTitleBar)).tvMainTitle.getText().toString());
        ListView listView = host.findViewById(R.id.listView);
        // The first real row sits right after the header views, so the loop waits until that
        // position exists and holds an item.
        for (int i = 0; i < 1500 && (listView.getAdapter().getCount() <= listView.getHeaderViewsCount()
                || listView.getAdapter().getItem(listView.getHeaderViewsCount()) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (String) listView.getAdapter().getItem(listView.getHeaderViewsCount());
    }

    @Test
    public void attachBarSendsThePickedSubscriptionToThePage() {
        Resource res = new Resource();
        res.setOwner("1001");
        res.setCataid("100000001");
        res.setKey("s1");
        res.setContent("{\"name\":\"Algebra\"}");
        ResourceDao2.getInstance(viewer).insert(res);
        // The bar gets two tools, and clickTool taps the one with the given title.
        Intent picker = clickTool("{\"show\":1,\"tools\":[{\"name\":\"cx_subscribe\"},{\"name\":\"cx_note\"}]}", "我的资源");
        Bundle picked = new Bundle();
        picked.putParcelableArrayList("selectedResource", new ArrayList<>(Collections.singletonList(res)));
        // The picked list travels inside a Bundle under data; receiveResult delivers it
        // synchronously, so the reply can be read at once.
        shadowOf(viewer).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        assertTrue(lastJs(), lastJs().startsWith("javascript:jsBridge.trigger('CLIENT_SELECT_OPTION_BAR', {\"selectInfo\":"));
        assertTrue(lastJs(), lastJs().contains("s1") && lastJs().contains("Algebra"));
    }

    @Test
    public void attachBarUploadsThePickedPicturesAndSendsTheServersAnswer() throws Exception {
        server.put("/uploadFile", "{\"objectid\":\"o7\"}");
        // An empty temp file is enough for the upload to be sent.
        File picture = File.createTempFile("pic", ".jpg");
        Intent album = clickTool("{\"show\":1,\"tools\":[{\"name\":\"cx_image\"}]}", "图片");
        ImageItem item = new ImageItem();
        item.setImagePath(picture.getPath());
        shadowOf(viewer).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("selectedBmp", new ArrayList<>(Collections.singletonList(item))));
        // The objectid from the upload answer ends up in the page's reply.
        waitFor("o7");
        assertTrue(server.requests().toString(), server.requests().toString().contains("POST /uploadFile?uid=1001&type=image"));
    }

    /** The page shows its attach bar with config; the tool with that title is tapped. */
    private Intent clickTool(String config, String title) {
        // The bar is the latest popup; its content view's first child holds one TextView per tool,
        // and each one whose text matches the title is tapped. The returned intent is null if no
        // tool matched.
        call("CLIENT_SELECT_OPTION_BAR", config);
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing());
        ViewGroup row = (ViewGroup) ((ViewGroup) bar.getContentView()).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (title.contentEquals(((TextView) row.getChildAt(i)).getText())) {
                row.getChildAt(i).performClick();
            }
        }
        return shadowOf(viewer).getNextStartedActivity();
    }

    @Test
    public void pageOpensAClassicalCourseTheServerLetsPlay() throws Exception {
        // With status false, msg is shown as a toast and no play screen opens.
        server.put("/classicalCourseStatus", "{\"status\":false,\"msg\":\"not started\"}");
        call("CLIENT_OPEN_CLASSICAL_COURSE", "{\"courseId\":\"c1\",\"roomId\":\"r1\",\"userId\":\"u1\",\"playType\":0}");
        for (int i = 0; i < 1500 && !"not started".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("not started", ShadowToast.getTextOfLatestToast());
        // The status request carries the saved user's puid 2002, not the page's userId.
        assertTrue(server.requests().toString(), server.requests().toString()
                .contains("/classicalCourseStatus?courseId=c1&roomId=r1&puid=2002"));

        server.put("/classicalCourseStatus", "{\"status\":true,\"msg\":\"\"}");
        // Taps within 2 seconds of the last one are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        call("CLIENT_OPEN_CLASSICAL_COURSE", "{\"courseId\":\"c1\",\"roomId\":\"r1\",\"userId\":\"u1\",\"playType\":0}");
        Intent next = null;
        // The status check comes back asynchronously, so the started intent is polled for with
        // main-looper idling.
        for (int i = 0; i < 1500 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(viewer).getNextStartedActivity();
        }
        assertEquals(CCLivePlayActivity.class.getName(), next.getComponent().getClassName());
        // The room id reaches the play screen inside a CCParams parcelable.
        assertEquals("r1", ((CCParams) next.getParcelableExtra("params")).getRoomId());
    }

    @Test
    public void pageGetsThePickedPhoneContactsOrOpensTheGroupList() {
        // Without a showType, the phone contacts picker opens.
        call("CLIENT_OPEN_CONTACTS", "{}");
        Intent picker = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SystemContactsActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<ContactPersonInfo> picked = new ArrayList<>();
        for (String name : new String[]{"Li Lei", "Han Mei"}) {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setName(name);
            // The phone numbers are built from the name lengths.
            person.setPhone("138" + name.length());
            picked.add(person);
        }
        shadowOf(viewer).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectedItems", picked));
        assertTrue(lastJs(), lastJs().startsWith("javascript:jsBridge.trigger('CLIENT_OPEN_CONTACTS', "));
        assertTrue(lastJs(), lastJs().contains("Li Lei") && lastJs().contains("Han Mei"));

        // showType 1 opens the group list, and refresh is passed through as a boolean extra.
        call("CLIENT_OPEN_CONTACTS", "{\"showType\":1,\"refresh\":true}");
        Intent groups = shadowOf(viewer).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), groups.getComponent().getClassName());
        assertTrue(groups.getBooleanExtra("refresh", false));
        // showType 3 opens AddMemberActivity through a fragment host.
        call("CLIENT_OPEN_CONTACTS", "{\"showType\":3}");
        assertEquals(AddMemberActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getStringExtra("fragment"));
    }

    @Test
    public void pageScansACodeAndHearsTheCodeOrTheCancel() {
        // albumUnable, nested inside config, reaches the scanner as an int extra.
        call("CLIENT_BARCODE_SCANNER", "{\"config\":{\"albumUnable\":1}}");
        Intent scanner = shadowOf(viewer).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(1, scanner.getIntExtra("albumUnable", 0));
        // The scanned text, returned under CaptureIsbn, comes back to the page as message.
        shadowOf(viewer).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("CaptureIsbn", "9787111"));
        assertTrue(lastJs(), lastJs().contains("{\"message\" : \"9787111\"}"));
        // An empty argument still opens the scanner, and a cancelled scan is reported as
        // cancelFlag.
        call("CLIENT_BARCODE_SCANNER", "");
        shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(lastJs(), lastJs().contains("{\"cancelFlag\" : \"1\"}"));
    }

    @Test
    public void pageOpensTheScreenEachCommandNames() {
        // Each row holds the command, its JSON, the expected screen class, an extra key and its
        // expected value; a null class or key skips that check.
        Object[][] commands = {
                {"CLIENT_OPEN_CHAT", "{\"personId\":\"u5\"}", ChattingActivity.class, "imUsername", "u5"},
                {"CLIENT_OPEN_ABOUTUSER", "{\"puid\":3003}", LoginInfoActivity.class, "puid", "3003"},
                {"CLIENT_OPEN_ABOUTUSER_READTIME", "{\"puid\":2002}", WebAppViewerActivity.class, "url", ApiUrls.getReadTimeUrl()},
                {"CLIENT_OPEN_NOTICE_LIST", "{\"notice_type\":1,\"couseId\":\"k1\"}", NoticeEmitListActivity.class, "couseId", "k1"},
                {"CLIENT_OPEN_CLASSMANAGER", "{\"courseId\":\"k1\",\"classId\":\"c1\"}", TeacherClassManagerActivity.class, "classId", "c1"},
                {"CLIENT_OPEN_CONTACTSDEPARTMENT", "{\"id\":\"d1\",\"name\":\"Library\"}", null, "fragment", ContactsListFragment.class.getName()},
                {"CLIENT_RESCOMMENT_EDIT", "{\"TopicId\":\"t1\",\"groupid\":\"g1\"}", CreateTopicActivity.class, null, null}};
        for (Object[] command : commands) {
            call((String) command[0], (String) command[1]);
            Intent next = shadowOf(viewer).getNextStartedActivity();
            if (command[2] != null) {
                assertEquals((String) command[0], ((Class<?>) command[2]).getName(), next.getComponent().getClassName());
            }
            if (command[3] != null) {
                assertEquals((String) command[0], command[4], next.getStringExtra((String) command[3]));
            }
        }
        // Another user's reading time opens nothing.
        call("CLIENT_OPEN_ABOUTUSER_READTIME", "{\"puid\":3003}");
        // The read-time command for puid 3003 starts nothing, so no intent is queued.
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void pageReadsWhetherAResourceIsSubscribed() throws Exception {
        Resource res = new Resource();
        res.setOwner("1001");
        res.setCataid("100000001");
        res.setKey("s3");
        // Only s3 is stored, so the s4 query below must answer status 0.
        ResourceDao2.getInstance(viewer).insert(res);
        call("CLIENT_RES_SUBSCRIPTION_STATUS", "{\"cataid\":\"100000001\",\"key\":\"s3\"}");
        waitFor("\"status\":1");
        call("CLIENT_RES_SUBSCRIPTION_STATUS", "{\"cataid\":\"100000001\",\"key\":\"s4\"}");
        waitFor("\"status\":0");
        // A course counts when it is on the home list (one the user created), not among the subscriptions.
        res.setCataid("100000002");
        // The same object is stored again under the course cataid, yet it still counts as 0 until
        // a home row exists.
        ResourceDao2.getInstance(viewer).insert(res);
        call("CLIENT_RES_SUBSCRIPTION_STATUS", "{\"cataid\":\"100000002\",\"key\":\"s3\"}");
        waitFor("\"cataid\":\"100000002\",\"key\":\"s3\",\"status\":0");
        HomeResource course = new HomeResource();
        course.setUserId("1001");
        course.setCataid("100000002");
        course.setKey("s3");
        // A HomeResource row for user 1001 with the same cataid and key makes the same query
        // answer 1.
        new HomeResourceDao(viewer).save(course);
        call("CLIENT_RES_SUBSCRIPTION_STATUS", "{\"cataid\":\"100000002\",\"key\":\"s3\"}");
        waitFor("\"cataid\":\"100000002\",\"key\":\"s3\",\"status\":1");
    }

    @Test
    public void editorAndAttachmentPagesHandTheirResultBackAndClose() {
        // Both attachments are handed back as one list extra, and the viewer finishes.
        call("CLIENT_ATTACHMENT_SELECTED", "{\"message\":[{\"attachmentType\":1},{\"attachmentType\":2}]}");
        assertTrue(viewer.isFinishing());
        assertEquals(2, shadowOf(viewer).getResultIntent().getParcelableArrayListExtra("attachmentList").size());
        // The first viewer is finishing, so the second command needs a new one.
        openViewer();
        // This command's payload is raw HTML rather than JSON, and it is returned unchanged.
        call("CLIENT_RICHEIDTOR_EDIT_DONE", "<p>Done</p>");
        assertTrue(viewer.isFinishing());
        assertEquals("<p>Done</p>", shadowOf(viewer).getResultIntent().getStringExtra("Vaule"));
    }

    @Test
    public void pageAsksTheClassroomScreensState() throws Exception {
        // Answer data 1 becomes status 1 in the page's reply.
        server.put("/course/screenState", "{\"result\":1,\"data\":1}");
        call("CLIENT_SCREEN_CAST_STATUS_CHANGED", "{\"message\":\"Connecting\"}");
        waitFor("{\"status\":1}");
        // Connected, a cast of a picture page goes to the screen.
        call("CLIENT_SCREEN_CAST_EVENT", "{\"opt\":0,\"resType\":2}");
        // Only the server's request log is polled here, with no main-looper idling.
        for (int i = 0; i < 1500 && !server.requests().toString().contains("/screenCast"); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.requests().toString(), server.requests().toString().contains("POST /screenCast"));
    }

    @Test
    public void phoneLinkOnAPageOpensTheDialerWithTheNumber() {
        // Returning true means the viewer handled the tel link itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void pageOpensTheRichEditor() {
        call("CLIENT_RICHEIDTOR_CREATE", "{\"title\":\"Ch 1\",\"params\":\"{\\\"c\\\":1}\"}");
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(WebEditorActivity.class.getName(), next.getComponent().getClassName());
        WebViewerParams params = next.getParcelableExtra("webViewerParams");
        assertEquals("Ch 1", params.getTitle());
        assertTrue(params.getUrl(), params.getUrl().contains("params=%7B%22c%22%3A1%7D"));
    }

    @Test
    public void skinChangeGivesTheBackButtonTheSkinsIcon() {
        TextView back = viewer.findViewById(R.id.btnBack);
        NightModeHelper.setMode(NightModeHelper.MODE_NIGHT);
        // The left compound drawable's source resource shows which icon the current mode put on
        // the button.
        int night = shadowOf(back.getCompoundDrawables()[0]).getCreatedFromResId();
        NightModeHelper.setMode(NightModeHelper.MODE_DAY);
        int day = shadowOf(back.getCompoundDrawables()[0]).getCreatedFromResId();
        assertEquals(R.drawable.navigation_img_white, night);
        assertEquals(R.drawable.navigation_img_back, day);
    }

    @Test
    public void onlyTheAppsOwnPagesCookiesAreSavedForTheAppsDomain() {
        // Registers the stub server's URL, and the viewer is reopened afterwards so the
        // registration is in place for the new page.
        WebClient.registerUrl(server.url());
        openViewer();
        // A page that is not registered finishing must not copy its cookie onto the app's domain.
        CookieManager.getInstance().setCookie("http://outside.example/", "sid=outside");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://outside.example/");
        assertEquals(null, CookieManager.getInstance().getCookie("http://elnoren.com"));
        // A registered page finishing copies its cookie onto the app's domain.
        CookieManager.getInstance().setCookie(server.url() + "/page", "sid=own");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, server.url() + "/page");
        assertEquals("sid=own", CookieManager.getInstance().getCookie("http://elnoren.com"));
    }

    @Test
    public void loadThatClearsHistoryDropsThePageShownOnlyOnceTheNewPageIsIn() {
        WebAppViewerFragment fragment = (WebAppViewerFragment) ((WebAppViewerActivity) viewer)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        // The history holds the app page first, then an outside page as the one shown.
        shadowOf(webView).pushEntryToHistory(server.url() + "/page");
        shadowOf(webView).pushEntryToHistory("http://outside.example/");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(server.url() + "/page");
        // true asks for the history to be cleared along with this load.
        new WebViewerLoader(viewer, fragment, fragment.getWebClient(), 0).load(params, true);
        // A WebView keeps its current page when the history is cleared, so clearing now would keep the
        // page shown as a back entry.
        assertFalse(shadowOf(webView).wasClearHistoryCalled());
        // The new page entering the history and doUpdateVisitedHistory firing is the moment the
        // clear happens, which leaves no back entry.
        shadowOf(webView).pushEntryToHistory(server.url() + "/page");
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, server.url() + "/page", false);
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertFalse(webView.canGoBack());
    }

    private void call(String name, String json) {
        call(webView, name, json);
    }

    /**
     * Static and package-visible so any WebView can be driven. It advances the clock a second,
     * takes the bridge registered under JS_BRIDGE_NAME, posts the command, and then idles so the
     * main-thread work it queued runs before returning.
     */
    static void call(WebView webView, String name, String json) {
        // A page's taps closer than half a second apart are dropped by some protocols.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebAppViewerFragment.JsInterfaceBridge bridge = (WebAppViewerFragment.JsInterfaceBridge)
                shadowOf(webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        bridge.postNotification(name, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastJs() {
        // Each bridge reply is loaded as a javascript: URL, so the last loaded URL is the latest
        // reply.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Up to 1500 rounds of a 50 ms sleep and a main-looper idle, then the assertion reports the
     * last reply if the text never appeared.
     */
    private void waitFor(String text) throws InterruptedException {
        for (int i = 0; i < 1500 && !lastJs().contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(lastJs(), lastJs().contains(text));
    }

    /**
     * Depth-first in child order, returning the first WebView found, or null if the tree has none.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
