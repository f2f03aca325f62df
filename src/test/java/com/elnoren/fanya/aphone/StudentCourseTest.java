/*
 * Tests a student's course screen, StudentCourseActivity, against a LocalServer set as the API
 * host. setUp signs in and registers replies for the subscription list, teacher status, class id,
 * class with its chapters, missions, board topic, mission look and course details. start() opens
 * the user's resource list, clicks its first row and builds the course from the intent that click
 * fires. openCourse also waits until the first mission shows. Tests locate views by exact visible
 * text with find, click them through tap, switch tabs with selectTab and poll with waitFor, idling
 * the main looper between checks. ChapterHolder.chapterId is a static the course sets when opening
 * a chapter, so tearDown clears it.
 */
package com.elnoren.fanya.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import com.elnoren.fanya.aphone.ui.chapter.ChapterHolder;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.aphone.ui.course.KnowLedgeSearchActivity;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.main.ScanResultHandler;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.ui.UserResourceActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A student's course, opened from a course row of a resource list as ResourceOpener hands it the
 * class (with its course): the missions, chapters and details tabs, and the chapter search.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentCourseTest {

    /**
     * A fresh server per test; tearDown stops it and clears the host property.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        // The second argument, 2002, is the puid that appears in the missions, mission look,
        // search and chapter card requests.
        TestSession.signIn("1001", "2002", "alice", "u1");
        TestSession.resetTapClock();
        // One subscription row whose content is class z1 of course c9; this is the row start()
        // clicks.
        server.put("/getUserSubscriptions", "{\"result\":1,\"data\":{\"list\":[{\"cataid\":\"100000002\","
                + "\"key\":\"stu_z1\",\"name\":\"Physics\",\"content\":{\"id\":\"z1\",\"name\":\"Class A\","
                + "\"course\":{\"id\":\"c9\",\"name\":\"Physics\"}}}]}}");
        // result 0 lets the course open as a student's; the teacher test replaces it with "1".
        server.put("/course/teacherStatus", "{\"result\":0}");
        // A plain-text reply: cls9 becomes the clazzId of the missions request, while the chapter
        // card uses the subscription's z1.
        server.put("/course/classId", "cls9");
        // Two chapters, k1 Forces and k2 Waves; the course objectid o5 is what the intro video is
        // looked up by.
        server.put("/course/clazz", "{\"result\":1,\"data\":{\"id\":\"z1\",\"name\":\"Class A\",\"isstart\":true,\"bbsid\":\"b1\","
                + "\"course\":{\"id\":\"c9\",\"name\":\"Physics\",\"objectid\":\"o5\",\"chapterList\":[{\"id\":\"k1\",\"name\":\"Forces\"},"
                + "{\"id\":\"k2\",\"name\":\"Waves\"}]}}}");
        server.put("/course/courseUserStatus", "{\"result\":1}");
        // Three missions in group 1. m1 (type 31) is unread and its extraInfo points at chapter
        // k2. m2 is a quiz already read, and m3 (type 34) carries notice id 11.
        server.put("/course/studentMissions", "{\"status\":1,\"groupList\":[{\"id\":1,\"name\":\"Week 1\"}],"
                + "\"activeList\":[{\"id\":\"m1\",\"groupId\":1,\"activeType\":31,\"isLook\":0,\"nameOne\":\"Read Waves\","
                + "\"extraInfo\":\"{\\\"zjid\\\":\\\"k2\\\"}\"},{\"id\":\"m2\",\"groupId\":1,\"activeType\":2,\"isLook\":1,"
                + "\"nameOne\":\"Quiz 1\",\"url\":\"http://q.example/1\"},{\"id\":\"m3\",\"groupId\":1,\"activeType\":34,"
                + "\"isLook\":1,\"nameOne\":\"Lab moved\",\"extraInfo\":\"{\\\"id\\\":11}\"}]}");
        server.put("/recentTopic", "{\"result\":1,\"data\":{\"allCount\":3,\"list\":[{\"title\":\"Homework help\"}]}}");
        // islook 1 marks the mission read, which lets the tab badge disappear after the tap.
        server.put("/course/missionLook", "{\"status\":1,\"islook\":1}");
        server.put("/course/courseDetail", "{\"status\":true,\"data\":[{\"title\":\"Teachers\",\"right\":\"Ms Lin\","
                + "\"subtitle\":[{\"left\":\"Hours\",\"right\":\"32\"}]}]}");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
        // Cleared so a later test's chapterId assertion cannot pass on a value left by an earlier
        // test.
        ChapterHolder.chapterId = null;
    }

    @Test
    public void courseRowOpensMissionsChaptersAndDetails() throws Exception {
        StudentCourseActivity course = openCourse();
        View tabs = course.findViewById(R.id.tabs);
        assertNotNull(find(tabs, "任务"));
        assertNotNull(find(tabs, "章节"));
        assertNotNull(find(tabs, "详情"));
        assertTrue(server.requests().toString(), server.requests().toString()
                .contains("/course/studentMissions?courseId=c9&clazzId=cls9&puid=2002"));
        assertTrue(server.requests().toString().contains("POST /course/courseUserStatus"));
        // Above the missions, the newest topic of the class board.
        waitFor(course, () -> find(course.getWindow().getDecorView(), "Homework help") != null);
        // One unread mission on the tab's badge; a tap on it marks it read and opens its chapter.
        assertEquals("1", ((TextView) course.findViewById(R.id.tab_tips)).getText().toString());
        // tap climbs from the text to the view with a click listener, here the mission row.
        tap(find(course.getWindow().getDecorView(), "Read Waves"));
        Intent chapter = shadowOf(course).getNextStartedActivity();
        assertEquals(KnowledgePagerActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("k2", ChapterHolder.chapterId);
        // Only m1 has isLook 0, so the badge showed 1 and hides once the look call succeeds.
        waitFor(course, () -> course.findViewById(R.id.tab_tips).getVisibility() == View.GONE);
        assertTrue(server.requests().toString().contains("/course/missionLook?missionId=m1&puid=2002"));
        // The pager shows that chapter's card of this class (handed over in CourseHolder); Back leaves it.
        KnowledgePagerActivity pager = Robolectric.buildActivity(KnowledgePagerActivity.class, chapter).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String card = null;
        // The pager's first fragment hosts one child fragment per page, and the page with its menu
        // visible is the current one. If none is, card stays null and the assert below throws.
        for (Fragment f : pager.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f.isMenuVisible()) {
                card = shadowOf((WebView) f.getView().findViewById(R.id.wvCard)).getLastLoadedUrl();
            }
        }
        // The card uses clazzId z1 from the subscription, not the cls9 used for missions.
        assertTrue(card, card.contains("/course/chapter?courseId=c9&clazzId=z1&knowledgeId=k2&puid=2002"));
        pager.onBackPressed();
        assertTrue(pager.isFinishing());

        // The chapters and the details (the course detail rows) are the other two tabs.
        selectTab(course, "章节");
        waitFor(course, () -> find(course.getWindow().getDecorView(), "Forces") != null);
        tap(find(course.getWindow().getDecorView(), "Waves"));
        assertEquals(KnowledgePagerActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
        selectTab(course, "详情");
        waitFor(course, () -> find(course.getWindow().getDecorView(), "Ms Lin") != null);
        assertNotNull(find(course.getWindow().getDecorView(), "Hours"));
        // The details tab's entry that opens the course questions page in the web viewer.
        tap(find(course.getWindow().getDecorView(), "答疑"));
        WebViewerParams qa = shadowOf(course).getNextStartedActivity().getParcelableExtra("webViewerParams");
        assertTrue(qa.getUrl(), qa.getUrl().endsWith("/course/questions?courseId=c9"));

        // The header's intro video plays from the course's cloud object.
        server.put("/cloudObject", "{\"status\":\"success\",\"http\":\"http://v.example/o5.mp4\"}");
        course.findViewById(R.id.iv_video_play).performClick();
        // The cloudObject lookup is asynchronous, so the test waits for the player intent to be
        // started.
        waitFor(course, () -> shadowOf(course).peekNextStartedActivity() != null);
        assertEquals("http://v.example/o5.mp4", shadowOf(course).getNextStartedActivity().getStringExtra("attVideo_path"));
    }

    @Test
    public void noticeMissionOpensTheNoticeWhoseViewIsChecked() throws Exception {
        StudentCourseActivity course = openCourse();
        ((androidx.recyclerview.widget.RecyclerView) course.findViewById(R.id.rv_mission)).scrollToPosition(5);
        waitFor(course, () -> find(course.getWindow().getDecorView(), "Lab moved") != null);
        tap(find(course.getWindow().getDecorView(), "Lab moved"));
        Intent open = shadowOf(course).getNextStartedActivity();
        assertEquals(NoticeBodyActivity.class.getName(), open.getComponent().getClassName());
        // 11 is the id in m3's extraInfo.
        assertEquals(11, open.getIntExtra("noticeId", 0));

        // A course notice (source 14) the user has not sent is checked as viewed.
        server.put("/noticeDetail", "{\"result\":1,\"msg\":{\"id\":11,\"title\":\"Lab moved\",\"sourceType\":14,\"send_sign\":0,\"isread\":1}}");
        server.put("/course/lookCheck", "{\"status\":1,\"islook\":1}");
        NoticeBodyActivity notice = Robolectric.buildActivity(NoticeBodyActivity.class, open).setup().get();
        waitFor(notice, () -> server.requests().toString().contains("/course/lookCheck"));
        // The look check carries 2002 and 11 in the fields shown.
        assertTrue(server.requests().toString(), server.requests().toString().contains("GET /course/lookCheck?resid=2002&puid=11"));
    }

    @Test
    public void chapterSearchReturnsTheCourseChapterFound() throws Exception {
        StudentCourseActivity course = openCourse();
        selectTab(course, "章节");
        shadowOf(Looper.getMainLooper()).idle();
        // The search bar comes from the core library's resources, not the app's R.
        View searchBar = course.findViewById(com.gartetor.core.R.id.search_bar);
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        searchBar.performClick();
        Intent searchIntent = shadowOf(course).getNextStartedActivity();
        assertEquals(KnowLedgeSearchActivity.class.getName(), searchIntent.getComponent().getClassName());

        // The server finds one chapter of this course and one of another; only the first is listed.
        server.put("/course/search", "{\"flag\":true,\"data\":[{\"id\":\"k2\"},{\"id\":\"x7\"}]}");
        KnowLedgeSearchActivity search = Robolectric.buildActivity(KnowLedgeSearchActivity.class, searchIntent).setup().get();
        EditText input = search.findViewById(R.id.et_course_search);
        input.setText("Wav");
        // Sending the search editor action starts the request with the current text.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(search, () -> find(search.getWindow().getDecorView(), "Waves") != null);
        // Of the two ids found, only k2 belongs to this course's chapters, so Forces (k1) must not
        // be listed.
        assertNull(find(search.getWindow().getDecorView(), "Forces"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("/course/search?courseId=c9&keyword=Wav"));
        tap(find(search.getWindow().getDecorView(), "Waves"));
        // Tapping a result finishes the search with RESULT_OK and the chosen Knowledge as an
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("k2", ((Knowledge) shadowOf(search).getResultIntent().getSerializableExtra("knowledge")).id);
        // Back in the course, the chapter found is marked in the chapters tab.
        shadowOf(course).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        View found = find(course.getWindow().getDecorView(), "Waves");
        // The found chapter's row carries this background color.
        assertEquals(0xFFE8F2FF, ((android.graphics.drawable.ColorDrawable) found.getBackground()).getColor());

        // A refused search (the server's message) leaves the list as it was.
        server.put("/course/search", "{\"flag\":false,\"msg\":\"关键词过短\"}");
        input.setText("W");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The server's msg is shown as a toast while the earlier result stays listed.
        waitFor(search, () -> "关键词过短".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(find(search.getWindow().getDecorView(), "Waves"));
    }

    @Test
    public void scannedChapterCodeOfAOneClassCourseOpensThatChapter() throws Exception {
        // With a single class, the scanned chapter code opens that class's chapter without a
        // choice.
        server.put("/course/clazzList", "{\"data\":[{\"clazzid\":\"z1\",\"clazzname\":\"Class A\"}]}");
        MainTabActivityTest.bindAccountService(RuntimeEnvironment.getApplication());
        // The uid cookie is set on the base URL before the main screen starts.
        CookieManager.getInstance().setCookie(ApiUrls.getBaseUrl(), "uid=1001");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The launcher hands the scanner's code to its ScanResultHandler.
        new ScanResultHandler(main).handleScanResult("http://learn.app.example/join?_type=3&courseId=c9&knowledgeId=k1");
        waitFor(main, () -> shadowOf(main).peekNextStartedActivity() != null);
        StudentCourseActivity course = Robolectric.buildActivity(StudentCourseActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The course forwards straight to the chapter pager, setting chapterId to k1 from the
        // code.
        waitFor(course, () -> shadowOf(course).peekNextStartedActivity() != null);
        assertEquals(KnowledgePagerActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
        assertEquals("k1", ChapterHolder.chapterId);
    }

    @Test
    public void aTeachersCourseIsNotOpenedAsAStudent() throws Exception {
        // The course status says the user teaches it: no class is looked up and no tabs are built.
        server.put("/course/teacherStatus", "{\"result\":\"1\"}");
        StudentCourseActivity course = start();
        waitFor(course, () -> "加载课程数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(find(course.findViewById(R.id.tabs), "任务"));
        // The class id lookup is never requested once the status says the user teaches the course.
        assertTrue(!server.requests().toString().contains("/course/classId"));
    }

    /**
     * Returns only after the first mission, Read Waves, is shown, so the missions and the board
     * topic are loaded.
     */
    private StudentCourseActivity openCourse() throws Exception {
        StudentCourseActivity course = start();
        waitFor(course, () -> find(course.getWindow().getDecorView(), "Read Waves") != null);
        return course;
    }

    /** The course row of the user's resource list, tapped: ResourceOpener's intent starts the course. */
    private StudentCourseActivity start() throws Exception {
        // The list is opened for puid 3003, and its first row is the subscription from setUp.
        Activity list = Robolectric.buildActivity(UserResourceActivity.class,
                new Intent().putExtra("puid", "3003")).setup().get();
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(list, () -> listView.getAdapter().getCount() > 0);
        // A null view is passed, so the click relies on position 0 alone.
        listView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(StudentCourseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StudentCourseActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 1500 × 50 ms = 75 s, idling the main looper each turn. The activity only names
     * the failure message.
     */
    private static void waitFor(Activity activity, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited in " + activity.getClass().getSimpleName(), done.getAsBoolean());
    }

    /** The user's tap on the tab of that title. */
    private static void selectTab(StudentCourseActivity course, String title) {
        TabLayout tabs = course.findViewById(R.id.tabs);
        // Selects every tab with the title, then idles so the tab's page is laid out before the
        // test reads it.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(tabs.getTabAt(i).getText().toString())) {
                tabs.getTabAt(i).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row a text sits in (the view that takes the click). */
    private static void tap(View view) {
        // Climbs the parents until a view has a click listener, so a text inside a row clicks the
        // row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly. A matching view that is
     * not shown yields null for that branch, so the search goes on to later siblings. A null or
     * non-group view with no match returns null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown() ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
