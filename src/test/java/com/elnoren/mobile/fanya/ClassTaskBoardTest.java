package com.elnoren.mobile.fanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.fanya.aphone.ui.ClassPptHeaderView;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.EditAllPptTaskActivity;
import com.elnoren.mobile.fanya.ui.EditTaskActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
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

/** A class of the teacher's course opens its task board; a task group's row leads to the group editor. */
@RunWith(RobolectricTestRunner.class)
public class ClassTaskBoardTest {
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
    public void classRowOpensItsTaskBoardWithGroups() throws Exception {
        TeacherCourseActivity host = Robolectric.buildActivity(TeacherCourseActivity.class, openCourse()).setup().get();
        ClassStudentsTest.waitFor(host, "Class 1");
        View row = findText(host.getWindow().getDecorView(), "Class 1");
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ClassTaskActivity.class.getName(), next.getComponent().getClassName());

        server.put("/course/taskList", "{\"result\":1,\"planList\":[{\"id\":4,\"name\":\"未分组\"},{\"id\":5,\"name\":\"Unit 1\"}],"
                + "\"data\":[{\"aid\":7,\"title\":\"Quiz 1\",\"typeTitle\":\"测验\",\"tjTitle\":\"3/40\",\"status\":1,\"planId\":5}]}");
        ClassTaskActivity board = Robolectric.buildActivity(ClassTaskActivity.class, next).setup().get();
        // The in-progress task shows under its group.
        List<String> texts = ClassStudentsTest.waitFor(board, "测验");
        assertTrue(texts.contains("Unit 1"));
        assertTrue(texts.contains("3/40"));
        boolean asked = false;
        for (String request : server.requests()) {
            asked |= request.startsWith("GET /course/taskList?courseId=k1&clazzId=c1&puid=2002");
        }
        assertTrue(asked);

        // A long press on the group opens the group editor on the board's groups (the first
        // group is the class's default one, which the editor keeps out of its list).
        View groupRow = findText(board.getWindow().getDecorView(), "Unit 1");
        while (!groupRow.isLongClickable()) {
            groupRow = (View) groupRow.getParent();
        }
        groupRow.performLongClick();
        Intent edit = shadowOf(board).getNextStartedActivity();
        assertEquals(EditTaskActivity.class.getName(), edit.getComponent().getClassName());
        EditTaskActivity editor = Robolectric.buildActivity(EditTaskActivity.class, edit).setup().get();
        ClassStudentsTest.waitFor(editor, "Unit 1");
    }

    @Test
    public void pptHeaderLeadsToTheBatchPptEditor() throws Exception {
        server.put("/course/taskList", "{\"result\":1,\"data\":[]}");
        ClassTaskActivity board = Robolectric.buildActivity(ClassTaskActivity.class, openCourse()).setup().get();
        ClassStudentsTest.waitFor(board, "课件");
        View header = find(board.getWindow().getDecorView(), ClassPptHeaderView.class);
        header.performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(ClassPPTActivity.class.getName(), next.getComponent().getClassName());

        server.put("/course/pptList", "{\"result\":1,\"data\":{\"totalCount\":2,\"list\":"
                + "[{\"aid\":1,\"title\":\"Lesson A\"},{\"aid\":2,\"title\":\"Lesson B\"}]}}");
        ClassPPTActivity ppts = Robolectric.buildActivity(ClassPPTActivity.class, next).setup().get();
        ClassStudentsTest.waitFor(ppts, "Lesson B");
        View row = findText(ppts.getWindow().getDecorView(), "Lesson A");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        Intent edit = shadowOf(ppts).getNextStartedActivity();
        assertEquals(EditAllPptTaskActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the class's PPTs (handed over as a sticky event).
        EditAllPptTaskActivity editor = Robolectric.buildActivity(EditAllPptTaskActivity.class, edit).setup().get();
        ClassStudentsTest.waitFor(editor, "Lesson B");
    }

    /** A signed-in teacher and the extras of the course Physics (k1) with its class Class 1 (c1). */
    private static Intent openCourse() {
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setLoginState(1);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        Course course = new Course();
        course.id = "k1";
        course.name = "Physics";
        course.role = 1;
        course.clazzList = new ArrayList<>();
        Clazz clazz = new Clazz();
        clazz.id = "c1";
        clazz.name = "Class 1";
        course.clazzList.add(clazz);
        return new Intent().putExtra("course", (Parcelable) course).putExtra("clazz", (Parcelable) clazz);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
