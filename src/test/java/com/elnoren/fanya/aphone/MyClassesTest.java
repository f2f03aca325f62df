package com.elnoren.fanya.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.course.CourseDetailFragment;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.aphone.ui.courselist.CourseListFragment;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.FragmentContainerActivity;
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

/** My classes: the course list from the server, a class opens its course detail. */
@RunWith(RobolectricTestRunner.class)
public class MyClassesTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestSession.resetTapClock();
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        server.put("/course/courses", "{\"result\":1,\"data\":[{\"id\":\"c1\",\"name\":\"Physics\","
                + "\"clazzList\":[{\"id\":\"11\",\"name\":\"Class A\"},{\"id\":\"12\",\"name\":\"Class B\"}]}]}");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void classOpensCourseDetail() throws Exception {
        server.put("/course/clazzDetail", "{\"result\":1,\"data\":{\"id\":\"12\",\"name\":\"Class B\"}}");
        Activity host = open(new Intent(RuntimeEnvironment.getApplication(), CourseListFragment.class));
        List<String> texts = waitFor(host, "Class B");
        assertTrue(texts.contains("Physics"));
        ExpandableListView list = host.findViewById(com.elnoren.mobile.R.id.lv_class);
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent next = null;
        for (int i = 0; i < 1500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(host).getNextStartedActivity();
        }
        assertEquals(CourseDetailFragment.class.getName(), next.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        assertTrue(server.requests().get(server.requests().size() - 1).startsWith("GET /course/clazzDetail?clazzId=12"));

        // The detail shows the course's classes, the loaded one selected; a class opens the chapters.
        Activity detail = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        assertEquals("12", CourseDetailFragment.SELECTED_CLAZZ_ID);
        waitFor(detail, "Class A");
        View row = find(detail.getWindow().getDecorView(), "Class A");
        ((android.widget.ListView) row.getParent()).performItemClick(row, 0, 0);
        Intent chapters = shadowOf(detail).getNextStartedActivity();
        assertEquals(TeacherCourseKnowledgeActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("Physics", ((Course) chapters.getParcelableExtra("course")).name);
    }

    @Test
    public void failedDetailOpensNothing() throws Exception {
        server.put("/course/clazzDetail", "{\"result\":0,\"errorMsg\":\"no class\"}");
        Activity host = open(new Intent(RuntimeEnvironment.getApplication(), CourseListFragment.class));
        waitFor(host, "Class A");
        ExpandableListView list = host.findViewById(com.elnoren.mobile.R.id.lv_class);
        list.performItemClick(list.getChildAt(1), 1, 0);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    private static Activity open(Intent intent) {
        Intent target = ActivityLauncher.buildIntent(RuntimeEnvironment.getApplication(), intent);
        return Robolectric.buildActivity(FragmentContainerActivity.class, target).setup().get();
    }

    private static List<String> waitFor(Activity activity, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 1500 && !texts.contains(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            texts.clear();
            collect(root, texts);
        }
        assertTrue(text + " in " + texts, texts.contains(text));
        return texts;
    }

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

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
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
