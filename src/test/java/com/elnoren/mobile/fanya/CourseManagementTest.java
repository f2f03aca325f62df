/*
 * Robolectric tests that drive the teacher's course screens against a LocalServer stub. Each test
 * builds an activity from an intent and clicks a label or list row. It then reads the intent the
 * click recorded and builds the next activity from that same intent, so the course extra travels
 * on. Canned JSON replies are registered with server.put before the activity that asks for them is
 * built. Results are checked by polling the main looper until expected texts appear, and by
 * matching the raw request lines the stub recorded.
 */
package com.elnoren.mobile.fanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.fanya.ui.ClassMissionActivity;
import com.elnoren.mobile.fanya.ui.EditCourseIntroduceActivity;
import com.elnoren.mobile.fanya.ui.TeachLessonListActivity;
import com.elnoren.mobile.fanya.ui.TeacherClassManagerActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseMangeActivity;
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

/** The teacher's course screen leads to the course management, the lesson list and a class's mission board. */
@RunWith(RobolectricTestRunner.class)
public class CourseManagementTest {
    /**
     * Recreated in setUp and stopped in tearDown, so one test's canned replies and recorded
     * requests never reach another test.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        // Points ApiUrls' host at the stub before any activity is built, so every request the
        // screens make in this test reaches the local server.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared after stopping the server, so a later test never picks up the address of a
        // stopped stub.
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void courseScreenOpensItsManagement() throws Exception {
        TeacherCourseActivity host = openCourse();
        // The course name, then the management entry, then the classes.
        ClassStudentsTest.waitFor(host, "课程管理");
        // findText returns the first TextView whose text matches exactly. Under Robolectric the
        // click only records the intent to start an activity; nothing is launched.
        findText(host.getWindow().getDecorView(), "课程管理").performClick();
        // Pops the recorded intent. If the click started nothing this is null, and the next line
        // fails with a NullPointerException instead of an assertion message.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TeacherCourseMangeActivity.class.getName(), next.getComponent().getClassName());

        // Registered before the manager is built, because it asks for the team and the detail
        // while setup() runs.
        server.put("/course/courseTeam", "{\"result\":1,\"clonecourse\":0,\"data\":{\"teamTeacherList\":"
                + "[{\"id\":\"t1\",\"personName\":\"Ms Lin\",\"role\":1}],\"teamAssistantList\":[]}}");
        server.put("/course/courseDetail", "{\"result\":1,\"data\":{\"activityTranMode\":2}}");
        // Built from the host's own intent, so it receives the course that openCourse put in,
        // which is where the course name checked below comes from.
        TeacherCourseMangeActivity manager = Robolectric.buildActivity(TeacherCourseMangeActivity.class, next)
                .setup().get();
        // waitFor returns the screen's texts as they were when the condition first held, and that
        // snapshot is used by the assertions below.
        List<String> texts = ClassStudentsTest.waitFor(manager, "Ms Lin");
        // A separate wait for this label, because the snapshot from the first wait may have been
        // taken before this label was shown.
        ClassStudentsTest.waitFor(manager, "扫码发放");
        assertTrue(texts.contains("Physics"));
        assertTrue(texts.contains("教师团队"));
        assertTrue(texts.contains("助教"));
    }

    @Test
    public void classOpensItsMissionBoard() throws Exception {
        // A saved, logged-in user whose puid 2002 must appear in the task list request checked
        // below.
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setLoginState(1);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        TeacherCourseActivity host = openCourse();
        ClassStudentsTest.waitFor(host, "Class 1");
        View row = findText(host.getWindow().getDecorView(), "Class 1");
        // Treating the row's parent as the ListView only holds when the matching TextView is
        // itself the list's row view.
        ListView list = (ListView) row.getParent();
        // A long press on the class opens the old mission board (a tap, the task board).
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ClassMissionActivity.class.getName(), next.getComponent().getClassName());

        // The mission counts give the tab titles: status 0 with count "1" and status 1 with count
        // "2" become the tabs asserted below with (1) and (2).
        server.put("/course/missionTotalCount", "{\"status\":1,\"count\":3}");
        server.put("/course/missionCounts", "{\"status\":1,\"data\":[{\"status\":0,\"count\":\"1\"},"
                + "{\"status\":1,\"count\":\"2\"},{\"status\":2,\"count\":\"0\"}]}");
        server.put("/course/taskList", "{\"result\":1,\"data\":[{\"aid\":7,\"title\":\"Quiz 1\",\"status\":1}]}");
        ClassMissionActivity board = Robolectric.buildActivity(ClassMissionActivity.class, next).setup().get();
        // The counts name the tabs; the in-progress tab opens with its activities.
        List<String> texts = ClassStudentsTest.waitFor(board, "Quiz 1");
        assertTrue(texts.contains("进行中(2)"));
        assertTrue(texts.contains("未开始(1)"));
        boolean asked = false;
        // ORs over every recorded request. startsWith lets any further query parameters follow;
        // courseId k1 and clazzId c1 come from openCourse, and status=1 is the in-progress tab.
        for (String request : server.requests()) {
            asked |= request.startsWith("GET /course/taskList?courseId=k1&clazzId=c1&puid=2002&keyword=&status=1");
        }
        assertTrue(asked);

        // Its class manager button opens the class's groups and students.
        board.findViewById(com.elnoren.mobile.R.id.mission_chat).performClick();
        // The class manager gets the class id c1 from the class the board was opened for.
        Intent manager = shadowOf(board).getNextStartedActivity();
        assertEquals(TeacherClassManagerActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals("c1", manager.getStringExtra("classId"));
    }

    @Test
    public void courseScreenOpensItsLessonList() throws Exception {
        // Signs in with puid 2002, which the lesson list request must carry.
        TestSession.signIn("1001", "2002", "Ms Lin");
        TeacherCourseActivity host = openCourse();
        ClassStudentsTest.waitFor(host, "课时与活动");
        findText(host.getWindow().getDecorView(), "课时与活动").performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TeachLessonListActivity.class.getName(), next.getComponent().getClassName());

        server.put("/course/lessonList", "{\"status\":1,\"count\":2,\"data\":{\"list\":"
                + "[{\"id\":\"n1\",\"label\":\"1.1\",\"name\":\"Motion\"},{\"id\":\"n2\",\"label\":\"1.2\",\"name\":\"Force\"}]}}");
        server.put("/course/taskList", "{\"result\":1,\"data\":[{\"aid\":7,\"title\":\"Quiz 1\",\"status\":1}]}");
        TeachLessonListActivity lessons = Robolectric.buildActivity(TeachLessonListActivity.class, next).setup().get();
        // The lesson tab lists the course's lessons; the task tab the course's activities.
        List<String> texts = ClassStudentsTest.waitFor(lessons, "1.2 Force");
        assertTrue(texts.contains("1.1 Motion"));
        ((RadioButton) lessons.findViewById(com.elnoren.mobile.R.id.rbtnRight)).setChecked(true);
        // Checking the right-hand radio button switches to the task tab, and that tab loads the
        // course's activities.
        ClassStudentsTest.waitFor(lessons, "Quiz 1");
        // The request list is also the assertion message, so a failure shows what was actually
        // sent. In the task list request below, clazzId and status are empty, unlike the class
        // board's request.
        assertTrue(server.requests().toString(), server.requests().toString().contains("GET /course/lessonList?puid=2002&courseId=k1"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("GET /course/taskList?courseId=k1&clazzId=&puid=2002&keyword=&status="));
    }

    @Test
    public void refusedCourseDetailIsAnswered() throws Exception {
        Course course = new Course();
        course.id = "k1";
        course.name = "Physics";
        server.put("/course/courseTeam", "{\"result\":1,\"clonecourse\":0,\"data\":{\"teamTeacherList\":"
                + "[{\"id\":\"t1\",\"personName\":\"Ms Lin\",\"role\":1}],\"teamAssistantList\":[]}}");
        server.put("/course/courseDetail", "{\"result\":0,\"errorMsg\":\"no such course\"}");
        // The cast picks putExtra's Parcelable overload. Here the manager is opened directly, with
        // no course screen before it.
        TeacherCourseMangeActivity manager = Robolectric.buildActivity(TeacherCourseMangeActivity.class,
                new Intent().putExtra("course", (Parcelable) course)).setup().get();
        ClassStudentsTest.waitFor(manager, "Ms Lin");
        // The refused detail is answered, so its loader (35220, the course detail) is done with,
        // rather than lost on the loader thread.
        boolean answered = false;
        // At most 300 rounds of a 10 ms sleep and a main-looper idle, about three seconds in all,
        // ending early once the loader is gone.
        for (int i = 0; i < 300 && !answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // A null result means the loader manager no longer holds a loader with that id.
            answered = manager.getLoaderManager().getLoader(35220) == null;
        }
        assertTrue(answered);
    }

    @Test
    public void introductionIsSavedForItsCourse() throws Exception {
        Course course = new Course();
        course.id = "k1";
        course.infocontent = "Motion and force";
        // The save reply the editor gets back after the click.
        server.put("/updateCourseInfo", "{\"status\":true}");
        EditCourseIntroduceActivity editor = Robolectric.buildActivity(EditCourseIntroduceActivity.class,
                new Intent().putExtra("course", (Parcelable) course)).setup().get();
        // The click sends the introduction. The editor is expected to finish once the reply
        // arrives.
        editor.findViewById(com.elnoren.mobile.R.id.btnRight).performClick();
        // Polls for up to 1500 rounds of 10 ms, about fifteen seconds.
        for (int i = 0; i < 1500 && !editor.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(editor.isFinishing());
        // Takes the first recorded request, so this relies on the editor making no other request
        // before the save.
        String sent = server.requests().get(0);
        // The quoted name is a form-part header, so the course id must travel as a separate part
        // of the POST body.
        assertTrue(sent, sent.startsWith("POST /updateCourseInfo") && sent.contains("name=\"courseId\""));
    }

    /**
     * Builds the course shared by three tests: id k1, one class c1 named Class 1, role 1. The
     * request assertions above depend on these ids.
     */
    private static TeacherCourseActivity openCourse() {
        Course course = new Course();
        course.id = "k1";
        course.name = "Physics";
        course.role = 1;
        course.clazzList = new ArrayList<>();
        Clazz clazz = new Clazz();
        clazz.id = "c1";
        clazz.name = "Class 1";
        course.clazzList.add(clazz);
        return Robolectric.buildActivity(TeacherCourseActivity.class,
                new Intent().putExtra("course", (Parcelable) course)).setup().get();
    }

    /**
     * Depth-first search in child order that returns the first exact text match, or null. Callers
     * click the result at once, so a missing label ends in a NullPointerException.
     */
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
