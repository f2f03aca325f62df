package com.elnoren.mobile.fanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.fanya.aphone.ui.ClassPptHeaderView;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.EditAllPptTaskActivity;
import com.elnoren.mobile.fanya.ui.EditTaskActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.LocalServer;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A class of the teacher's course opens its task board; a task group's row leads to the group
 * editor and its group picker; a task's swipe menu sorts, moves and deletes.
 */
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
        server.put("/groupAction", "{\"status\":1,\"result\":\"4\"}");
        EditTaskActivity editor = Robolectric.buildActivity(EditTaskActivity.class, edit).setup().get();
        ClassStudentsTest.waitFor(editor, "Unit 1");

        // This add page first asks in the group picker where new activities go: the course's
        // current group (4) is asked for, Unit 1 is picked and sent.
        shadowOf(Looper.getMainLooper()).idle();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View unit1 = findText(picker, "Unit 1");
        while (!unit1.hasOnClickListeners()) {
            unit1 = (View) unit1.getParent();
        }
        unit1.performClick();
        picker.findViewById(com.elnoren.mobile.R.id.btnOk).performClick();
        assertTrue(editor.isFinishing());
        assertTrue(server.requests().toString(), server.requests().toString().contains("GET /groupAction?mode=1&courseId=k1&puid=2002&groupId=0"));
        waitForRequest("GET /groupAction?mode=0&courseId=k1&puid=2002&groupId=5");
    }

    @Test
    public void swipeMenuSortsMovesAndDeletesATask() throws Exception {
        TestSession.resetTapClock();
        server.put("/course/taskList", "{\"result\":1,\"planList\":[{\"id\":4,\"name\":\"未分组\"},{\"id\":5,\"name\":\"Unit 1\"},"
                + "{\"id\":6,\"name\":\"Unit 2\"}],\"data\":[{\"aid\":7,\"title\":\"Quiz 1\",\"typeTitle\":\"测验\",\"status\":0,\"planId\":5}]}");
        ClassTaskActivity board = Robolectric.buildActivity(ClassTaskActivity.class, openCourse()).setup().get();
        ClassStudentsTest.waitFor(board, "测验");
        // A not-started task swipes open to 排序, 移动 and 删除.
        swipeMenu(board, "排序").performClick();
        assertEquals(39171, shadowOf(board).getNextStartedActivity().getIntExtra("editMode", 0));
        TestSession.resetTapClock();
        swipeMenu(board, "移动").performClick();
        Intent move = shadowOf(board).getNextStartedActivity();
        assertEquals(39169, move.getIntExtra("editMode", 0));
        // The move page puts the task into the tapped group.
        EditTaskActivity editor = Robolectric.buildActivity(EditTaskActivity.class, move).setup().get();
        ClassStudentsTest.waitFor(editor, "Unit 2");
        View unit2 = findText(editor.getWindow().getDecorView(), "Unit 2");
        RecyclerView groups = (RecyclerView) find(editor.getWindow().getDecorView(), RecyclerView.class);
        groups.findContainingItemView(unit2).performClick();
        waitForRequest("POST /course/joinGroup");

        TestSession.resetTapClock();
        swipeMenu(board, "删除").performClick();
        server.put("/course/deleteTask", "{\"status\":1}");
        server.put("/course/taskList", "{\"result\":1,\"data\":[]}");
        Dialog confirm = ShadowDialog.getLatestDialog();
        findText(confirm.getWindow().getDecorView(), "删除").performClick();
        waitForRequest("GET /course/deleteTask?aid=7&type=1");
        // The board loads again, without the task.
        for (int i = 0; i < 300 && findText(board.getWindow().getDecorView(), "测验") != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, findText(board.getWindow().getDecorView(), "测验"));
    }

    /** Opens the swipe menu of the board's task row (as a swipe leaves it) and finds its item. */
    private static View swipeMenu(ClassTaskActivity board, String item) {
        View row = findText(board.getWindow().getDecorView(), "测验");
        while (!(row instanceof SwipeMenuLayout)) {
            row = (View) row.getParent();
        }
        ((SwipeMenuLayout) row).smoothOpenRightMenu(0);
        row.computeScroll();
        View found = findText(row, item);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        return found;
    }

    private void waitForRequest(String start) throws InterruptedException {
        boolean sent = false;
        for (int i = 0; i < 300 && !sent; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (String request : server.requests()) {
                sent |= request.startsWith(start);
            }
        }
        assertTrue(start + " in " + server.requests(), sent);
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
