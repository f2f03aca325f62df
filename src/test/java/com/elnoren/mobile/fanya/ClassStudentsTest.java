/*
 * Robolectric tests of TeacherClassManagerActivity, served by a fresh LocalServer that setUp sets
 * as the API host. The first test serves a class with one group, waits for the group's name and
 * clicks its row. It then builds the recorded FragmentContainerActivity and checks the students,
 * the group header and the query sent for them. The second test has the server refuse the class
 * and expects its message as a toast and an empty group list. waitFor lays out the whole window
 * each round before collecting every TextView's text, because list rows appear only after layout.
 */
package com.elnoren.mobile.fanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.fanya.ui.TeacherClassManagerActivity;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The class manager lists a class's groups; a group opens its students. */
@RunWith(RobolectricTestRunner.class)
public class ClassStudentsTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void groupOpensItsStudents() throws Exception {
        // One group, Group A with id 11 and a count of 2, is served.
        server.put("/course/classManageInfo", "{\"result\":1,\"addStudentBycouseSet\":1,"
                + "\"group\":[{\"groupId\":11,\"groupName\":\"Group A\",\"groupStudentCount\":2}]}");
        // A single page with both students of the group.
        server.put("/course/students", "{\"result\":1,\"data\":{\"list\":[{\"uid\":\"501\",\"name\":\"Zhang\",\"integral\":5},"
                + "{\"uid\":\"502\",\"name\":\"Li\",\"integral\":2}],\"allCount\":2,\"page\":1,\"pageCount\":1}}");
        TeacherClassManagerActivity manager = Robolectric.buildActivity(TeacherClassManagerActivity.class,
                new Intent().putExtra("classId", "c1").putExtra("courseId", "k1").putExtra("title", "Class 1"))
                .setup().get();
        ListView groups = manager.findViewById(R.id.lvGroup);
        waitFor(manager, "Group A");
        // The header row, the class's group, then the students in no group.
        assertEquals(3, groups.getAdapter().getCount());
        // getView builds the group row straight from the adapter at position 1, after the header,
        // so no layout is needed to click it.
        View row = groups.getAdapter().getView(1, null, groups);
        row.findViewById(R.id.rlContainer).performClick();

        Intent next = shadowOf(manager).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), next.getComponent().getClassName());
        Activity students = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        List<String> texts = waitFor(students, "Zhang");
        assertTrue(texts.contains("Li"));
        assertTrue(texts.contains("Group A(2人)"));
        // Request 0 is classManageInfo, so request 1 is the students query: courseId and clazzId
        // come from the intent extras k1 and c1, groupId 11 from the tapped group, and the page
        // starts at 1.
        assertTrue(server.requests().get(1).startsWith("GET /course/students?courseId=k1&clazzId=c1&groupId=11&page=1"));
    }

    @Test
    public void refusedClassShowsTheServersMessage() throws Exception {
        server.put("/course/classManageInfo", "{\"result\":0,\"msg\":\"no right\"}");
        TeacherClassManagerActivity manager = Robolectric.buildActivity(TeacherClassManagerActivity.class,
                new Intent().putExtra("classId", "c1").putExtra("courseId", "k1")).setup().get();
        // Polls until a toast appears, up to about 15 s.
        for (int i = 0; i < 1500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("no right", ShadowToast.getTextOfLatestToast());
        // A refused class leaves the group list without rows.
        assertEquals(0, ((ListView) manager.findViewById(R.id.lvGroup)).getAdapter().getCount());
    }

    /**
     * Package-private so other tests in this package can reuse it.
     */
    static List<String> waitFor(Activity activity, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 1500 && !texts.contains(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // A ListView creates its row views only during layout, so the window is measured and
            // laid out at 1080x1920 each round.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // Each round rebuilds the list, so it reflects only the latest layout.
            texts.clear();
            collect(root, texts);
        }
        assertTrue(text + " in " + texts, texts.contains(text));
        return texts;
    }

    /**
     * Walks the tree depth first and adds every TextView's text, subclasses included, in tree
     * order.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
