/*
 * Robolectric tests drive a teacher's class task board end to end against a LocalServer stub. Each
 * test registers canned JSON for API paths, builds an activity from an intent, acts on its views,
 * and then checks the started intents, dialogs, toasts or the request lines the stub recorded.
 * Robolectric only records started activities, so a test follows a screen change by reading the
 * next started intent from the shadow and building that activity itself. The stub's url becomes
 * the API host before every test and is removed after it. openCourse supplies the signed-in user
 * and the course extras whose ids (k1, c1, 2002) appear in the asserted request queries; helpers
 * search the view tree, open swipe menus, drag rows and poll the main looper.
 */
package com.elnoren.mobile.fanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.fanya.aphone.ui.ClassPptHeaderView;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.EditAllPptTaskActivity;
import com.elnoren.mobile.fanya.ui.EditTaskActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.stub.LocalServer;
import com.gartetor.common.JsonParser;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A class of the teacher's course opens its task board; a task group's row leads to the group
 * editor and its group picker; a task's swipe menu sorts, moves and deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTaskBoardTest {
    /**
     * A fresh stub is made for each test, so the recorded requests a test searches hold only that
     * test's traffic.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        // The property is set once the server is running so its url is known; activities built
        // later in the test send their API calls to this stub.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps the stopped stub's address from reaching tests run later in
        // the same JVM.
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void classRowOpensItsTaskBoardWithGroups() throws Exception {
        // setup() takes the activity through create, start and resume, so the course screen starts
        // loading its classes at once.
        TeacherCourseActivity host = Robolectric.buildActivity(TeacherCourseActivity.class, openCourse()).setup().get();
        ClassStudentsTest.waitFor(host, "Class 1");
        View row = findText(host.getWindow().getDecorView(), "Class 1");
        // performItemClick needs the row's list and position; the label is taken to sit directly
        // in the ListView, so its parent is the list.
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The board is only recorded, not launched; the test builds ClassTaskActivity from this
        // intent below so it gets the same course and clazz extras.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ClassTaskActivity.class.getName(), next.getComponent().getClassName());

        // The task list reply is registered before the board is built, because setup triggers its
        // first load.
        server.put("/course/taskList", "{\"result\":1,\"planList\":[{\"id\":4,\"name\":\"未分组\"},{\"id\":5,\"name\":\"Unit 1\"}],"
                + "\"data\":[{\"aid\":7,\"title\":\"Quiz 1\",\"typeTitle\":\"测验\",\"tjTitle\":\"3/40\",\"status\":1,\"planId\":5}]}");
        ClassTaskActivity board = Robolectric.buildActivity(ClassTaskActivity.class, next).setup().get();
        // The in-progress task shows under its group.
        List<String> texts = ClassStudentsTest.waitFor(board, "测验");
        assertTrue(texts.contains("Unit 1"));
        assertTrue(texts.contains("3/40"));
        boolean asked = false;
        // The query is matched as a prefix: courseId k1 and clazzId c1 come from openCourse's
        // Course and Clazz, and puid 2002 from its saved UserInfo.
        for (String request : server.requests()) {
            asked |= request.startsWith("GET /course/taskList?courseId=k1&clazzId=c1&puid=2002");
        }
        assertTrue(asked);

        // A long press on the group opens the group editor on the board's groups (the first
        // group is the class's default one, which the editor keeps out of its list).
        View groupRow = findText(board.getWindow().getDecorView(), "Unit 1");
        // The label itself is not long-clickable; climbing the parents reaches the row view that
        // carries the long-click listener.
        while (!groupRow.isLongClickable()) {
            groupRow = (View) groupRow.getParent();
        }
        groupRow.performLongClick();
        Intent edit = shadowOf(board).getNextStartedActivity();
        assertEquals(EditTaskActivity.class.getName(), edit.getComponent().getClassName());
        // Registered before the editor is built, since its setup already queries /groupAction; the
        // reply "4" names the default group.
        server.put("/groupAction", "{\"status\":1,\"result\":\"4\"}");
        EditTaskActivity editor = Robolectric.buildActivity(EditTaskActivity.class, edit).setup().get();
        ClassStudentsTest.waitFor(editor, "Unit 1");

        // This add page first asks in the group picker where new activities go: the course's
        // current group (4) is asked for, Unit 1 is picked and sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The looper idle just above runs the posted work that shows the picker, so the latest
        // popup window is the group picker.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View unit1 = findText(picker, "Unit 1");
        while (!unit1.hasOnClickListeners()) {
            unit1 = (View) unit1.getParent();
        }
        unit1.performClick();
        picker.findViewById(com.elnoren.mobile.R.id.btnOk).performClick();
        // OK finishes the editor. The requests show the query (mode=1, groupId=0) already sent,
        // and then Unit 1 sent as groupId=5, its id in planList, which is polled for.
        assertTrue(editor.isFinishing());
        assertTrue(server.requests().toString(), server.requests().toString().contains("GET /groupAction?mode=1&courseId=k1&puid=2002&groupId=0"));
        waitForRequest("GET /groupAction?mode=0&courseId=k1&puid=2002&groupId=5");
    }

    @Test
    public void swipeMenuSortsMovesAndDeletesATask() throws Exception {
        TestSession.resetTapClock();
        // Three groups give the sort page two movable rows, Unit 1 and Unit 2, beside the default
        // group 4.
        server.put("/course/taskList", "{\"result\":1,\"planList\":[{\"id\":4,\"name\":\"未分组\"},{\"id\":5,\"name\":\"Unit 1\"},"
                + "{\"id\":6,\"name\":\"Unit 2\"}],\"data\":[{\"aid\":7,\"title\":\"Quiz 1\",\"typeTitle\":\"测验\",\"status\":0,\"planId\":5}]}");
        ClassTaskActivity board = Robolectric.buildActivity(ClassTaskActivity.class, openCourse()).setup().get();
        ClassStudentsTest.waitFor(board, "测验");
        // A not-started task swipes open to 排序, 移动 and 删除.
        swipeMenu(board, "排序").performClick();
        Intent sort = shadowOf(board).getNextStartedActivity();
        // Sorting and moving open the same EditTaskActivity, told apart only by the editMode
        // extra: 39171 here, and 39169 for the move below.
        assertEquals(39171, sort.getIntExtra("editMode", 0));
        // The sort page saves nothing until a group is dragged; Unit 1 dragged below Unit 2 is
        // saved in the new order (the default group first).
        EditTaskActivity sorter = Robolectric.buildActivity(EditTaskActivity.class, sort).setup().get();
        ClassStudentsTest.waitFor(sorter, "Unit 2");
        View save = sorter.findViewById(com.elnoren.mobile.R.id.btnRight);
        // Rows start as [Unit 1, Unit 2]; dragging position 0 down one row gives [Unit 2, Unit 1],
        // which the save posts as ids 6 and 5 after the default 4.
        assertTrue(!save.isEnabled());
        dragDown((RecyclerView) find(sorter.getWindow().getDecorView(), RecyclerView.class), 0);
        // The reply is registered after the drag but before the click, because only the save click
        // sends saveGroupOrder.
        server.put("/course/saveGroupOrder", "{\"status\":1,\"messages\":\"ok\"}");
        save.performClick();
        waitForRequest("POST /course/saveGroupOrder");
        assertTrue(server.requests().toString(), server.requests().toString().contains("{\"data\":[{\"id\":4},{\"id\":6},{\"id\":5}]}"));
        TestSession.resetTapClock();
        swipeMenu(board, "移动").performClick();
        Intent move = shadowOf(board).getNextStartedActivity();
        assertEquals(39169, move.getIntExtra("editMode", 0));
        // The move page puts the task into the tapped group.
        EditTaskActivity editor = Robolectric.buildActivity(EditTaskActivity.class, move).setup().get();
        ClassStudentsTest.waitFor(editor, "Unit 2");
        View unit2 = findText(editor.getWindow().getDecorView(), "Unit 2");
        RecyclerView groups = (RecyclerView) find(editor.getWindow().getDecorView(), RecyclerView.class);
        // findContainingItemView returns the RecyclerView item that holds the label, which is the
        // view with the group's click listener.
        groups.findContainingItemView(unit2).performClick();
        waitForRequest("POST /course/joinGroup");

        TestSession.resetTapClock();
        swipeMenu(board, "删除").performClick();
        // Both replies are registered between opening the dialog and confirming it: the delete is
        // sent only on confirm, and the empty task list answers the reload that follows.
        server.put("/course/deleteTask", "{\"status\":1}");
        server.put("/course/taskList", "{\"result\":1,\"data\":[]}");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The search runs in the dialog's own window, so it finds its confirm button and not the
        // swipe menu item on the board.
        findText(confirm.getWindow().getDecorView(), "删除").performClick();
        // aid=7 is Quiz 1's id from the first task list reply.
        waitForRequest("GET /course/deleteTask?aid=7&type=1");
        // The board loads again, without the task.
        for (int i = 0; i < 1500 && findText(board.getWindow().getDecorView(), "测验") != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, findText(board.getWindow().getDecorView(), "测验"));
    }

    @Test
    public void groupFoldedInOneSectionFoldsInTheOtherToo() throws Exception {
        server.put("/course/taskList", "{\"result\":1,\"planList\":[{\"id\":4,\"name\":\"未分组\"},{\"id\":5,\"name\":\"Unit 1\"}],"
                + "\"data\":[{\"aid\":7,\"title\":\"Quiz 1\",\"typeTitle\":\"测验\",\"status\":1,\"planId\":5},"
                + "{\"aid\":8,\"title\":\"Vote 1\",\"typeTitle\":\"投票\",\"status\":0,\"planId\":5}]}");
        ClassTaskActivity board = Robolectric.buildActivity(ClassTaskActivity.class, openCourse()).setup().get();
        ClassStudentsTest.waitFor(board, "投票");
        // Unit 1 heads its task in both the in-progress and the not-started section; it is folded
        // in the first, then folded in the second.
        foldViews(board.getWindow().getDecorView(), new ArrayList<>()).get(0).performClick();
        ClassStudentsTest.waitFor(board, "投票");
        // The fold views are collected again from a fresh walk after the first click, because
        // folding changes the rows. Index 1 is the not-started section's Unit 1 header, below the
        // in-progress one.
        foldViews(board.getWindow().getDecorView(), new ArrayList<>()).get(1).performClick();
        List<String> texts = ClassStudentsTest.waitFor(board, "Unit 1");
        // After both folds neither task's type label is on screen, while the group title Unit 1
        // still is.
        assertTrue(texts.toString(), !texts.contains("投票") && !texts.contains("测验"));
    }

    @Test
    public void liveTaskTappedWhileALiveIsWatchedSwitchesThePlayerToIt() throws Exception {
        // extraInfo is a JSON string inside the task, and its description is itself JSON with
        // HTML-escaped quotes; once unescaped, the tapped live has stream s2 and vdoid v2.
        server.put("/course/taskList", "{\"result\":1,\"planList\":[{\"id\":5,\"name\":\"Unit 1\"}],\"data\":[{\"aid\":9,"
                + "\"title\":\"Live 2\",\"typeTitle\":\"直播\",\"planId\":5,\"activeType\":17,\"status\":1,\"extraInfo\":\"{\\\"status\\\":1,\\\"description\\\":"
                + "\\\"{&quot;streamName&quot;:&quot;s2&quot;,&quot;vdoid&quot;:&quot;v2&quot;}\\\"}\"}]}");
        final List<LiveParams> switched = new ArrayList<>();
        LivePlayerManager.getInstance().init(RuntimeEnvironment.getApplication());
        // A fake current player acts as the live being watched: it reports stream s1 and records
        // every switchLive call instead of switching.
        LivePlayerManager.getInstance().setCurrentPlayer(new LivePlayerManager.LivePlayer() {
            @Override
            public LiveParams getLiveParams() {
                return JsonParser.getInstance().fromJson("{\"streamName\":\"s1\",\"vdoid\":\"v1\"}", LiveParams.class);
            }

            @Override
            public void switchLive(LiveParams params, String subTitle) {
                switched.add(params);
            }
        });
        try {
            ClassTaskActivity board = Robolectric.buildActivity(ClassTaskActivity.class, openCourse()).setup().get();
            ClassStudentsTest.waitFor(board, "直播");
            // The watched live (s1) is playing: the tapped live (s2) is switched into its player.
            View row = findText(board.getWindow().getDecorView(), "直播");
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            row.performClick();
            // Exactly one switch, carrying s2, shows the tap was handed to the playing player.
            assertEquals(1, switched.size());
            assertEquals("s2", switched.get(0).getStreamName());
        } finally {
            // The finally block clears the fake and releases the manager even when an assertion
            // fails, so the fake player does not reach later tests.
            LivePlayerManager.getInstance().setCurrentPlayer(null);
            LivePlayerManager.getInstance().release();
        }
    }

    /** The fold buttons of the board's task group rows, top to bottom. */
    private static List<View> foldViews(View view, List<View> found) {
        // Only visible fold labels with a click listener count, so hidden or inert tv_fold views
        // do not shift the indexes the test uses. The walk is depth-first in child order.
        if (view.getId() == com.elnoren.mobile.R.id.tv_fold && view.getVisibility() == View.VISIBLE
                && view.hasOnClickListeners()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                foldViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        // Returns the list it was given, now filled; it stays empty when no row shows a fold
        // button.
        return found;
    }

    /** Opens the swipe menu of the board's task row (as a swipe leaves it) and finds its item. */
    private static View swipeMenu(ClassTaskActivity board, String item) {
        // Takes the first 测验 row in the tree, which is the single task on the board in each test
        // that calls this.
        View row = findText(board.getWindow().getDecorView(), "测验");
        while (!(row instanceof SwipeMenuLayout)) {
            row = (View) row.getParent();
        }
        ((SwipeMenuLayout) row).smoothOpenRightMenu(0);
        // The right menu was opened with duration 0; computeScroll then applies the scroller's
        // position without waiting for a frame, leaving the row as a finished swipe would.
        row.computeScroll();
        View found = findText(row, item);
        // A menu label may not be clickable itself; climbing reaches the item view that holds the
        // click listener.
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * Polls up to 1500 times, 10 ms apart (about 15 s at most), idling the main looper each round
     * so callbacks from responses run. Each recorded line is prefix-matched, sent only ever turns
     * true, and on timeout the assertion message lists every request seen.
     */
    private void waitForRequest(String start) throws InterruptedException {
        boolean sent = false;
        for (int i = 0; i < 1500 && !sent; i++) {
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
        // With an empty data list and no planList the board has no tasks; waitFor relies on 课件
        // alone to know the board is up.
        server.put("/course/taskList", "{\"result\":1,\"data\":[]}");
        ClassTaskActivity board = Robolectric.buildActivity(ClassTaskActivity.class, openCourse()).setup().get();
        ClassStudentsTest.waitFor(board, "课件");
        // The header is found by type, as the first ClassPptHeaderView in the tree.
        View header = find(board.getWindow().getDecorView(), ClassPptHeaderView.class);
        header.performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(ClassPPTActivity.class.getName(), next.getComponent().getClassName());

        // Registered before the PPT page is built, because its setup loads the list; totalCount
        // matches the two entries.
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
        // Dragging Lesson A below Lesson B offers 完成, which sends the new order.
        View done = editor.findViewById(com.elnoren.mobile.R.id.btnRight);
        // 完成 starts GONE and turns VISIBLE only once the drag has changed the order.
        assertEquals(View.GONE, done.getVisibility());
        dragDown((RecyclerView) find(editor.getWindow().getDecorView(), RecyclerView.class), 0);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        waitForRequest("POST /course/sortCoursePlan");
        // Lesson A (aid 1) dragged below Lesson B (aid 2) gives the order [2, 1], sent as "2,1".
        assertTrue(server.requests().toString(), server.requests().toString().contains("2,1"));
    }

    @Test
    public void batchPptEditorKeepsItsRowsAndDropsDeletedOnesFromTheSelection() throws Exception {
        // The editor's input is built directly, two PPTs with aid 1 and 2, with no server reply
        // involved.
        List<ClassPPT> ppts = new ArrayList<>();
        ppts.add(JsonParser.getInstance().fromJson("{\"aid\":1,\"title\":\"Lesson A\"}", ClassPPT.class));
        ppts.add(JsonParser.getInstance().fromJson("{\"aid\":2,\"title\":\"Lesson B\"}", ClassPPT.class));
        // The sticky event is posted before the activity is built, so it is already there when the
        // editor reads it during setup; no intent extra carries the list.
        EventBus.getDefault().postSticky(new TaskListEvent(ppts));
        // Turning the device recreates the editor, which still lists the PPTs.
        ActivityController<EditAllPptTaskActivity> controller = Robolectric.buildActivity(EditAllPptTaskActivity.class).setup();
        ClassStudentsTest.waitFor(controller.get(), "Lesson B");
        // recreate() destroys and rebuilds the activity as a configuration change does; waiting
        // for Lesson B again checks that the new instance still has its rows.
        EditAllPptTaskActivity editor = controller.recreate().get();
        ClassStudentsTest.waitFor(editor, "Lesson B");
        // Lesson A checked and deleted: nothing stays selected, so 删除 is grey and sends nothing.
        View row = findText(editor.getWindow().getDecorView(), "Lesson A");
        // Climbs from the title until a parent holds a cb_select checkbox, which is the row view.
        while (row.findViewById(com.elnoren.mobile.R.id.cb_select) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(com.elnoren.mobile.R.id.cb_select).performClick();
        server.put("/course/deleteCoursePlan", "{\"result\":1,\"msg\":\"已删除\"}");
        TextView delete = editor.findViewById(com.elnoren.mobile.R.id.tv_delete);
        delete.performClick();
        waitForRequest("POST /course/deleteCoursePlan");
        // Polls until the reply's message 已删除 shows as a toast, so the deletion has been handled
        // before the checks.
        for (int i = 0; i < 1500 && !"已删除".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 0xFF999999 is opaque grey in ARGB; the delete label has this color once nothing is
        // selected.
        assertEquals(0xFF999999, delete.getCurrentTextColor());
        delete.performClick();
        // The second tap, with nothing selected, starts no request, so the transparent loading
        // overlay stays GONE.
        assertEquals(View.GONE, editor.findViewById(com.elnoren.mobile.R.id.loading_transparent).getVisibility());
    }

    /** Drags a row by its handle one row down, the way a finger does, and lets it settle. */
    private static void dragDown(RecyclerView list, int position) {
        // The position must be laid out, since findViewByPosition returns null for a row that has
        // no view.
        View row = list.getLayoutManager().findViewByPosition(position);
        View handle = row.findViewById(com.elnoren.mobile.R.id.iv_drag);
        // x and y are the handle's centre in the list's coordinates: the row's offset in the list,
        // plus the handle's offset in the row, plus half the handle's size.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves of a fifth of the row height each carry the touch 1.6 rows down, for example
        // 160 px for a 100 px row. The moves are 20 ms apart on the event clock, and idleFor
        // advances the looper in step.
        for (int i = 1; i <= 8; i++) {
            y += row.getHeight() / 5f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // UP comes at t + 200, 40 ms after the last move; the one-second idle lets the drop and
        // any reorder callbacks finish.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void attachPanelUploadsCloudPptsToThePptPage() throws Exception {
        server.put("/course/taskList", "{\"result\":1,\"data\":[]}");
        ClassTaskActivity board = Robolectric.buildActivity(ClassTaskActivity.class, openCourse()).setup().get();
        ClassStudentsTest.waitFor(board, "课件");
        // 课件 in the attach panel -> the cloud disk, whose confirmed pick comes back to the board.
        attach(board, "课件");
        // The panel's 课件 item (tapped above) shows a popup whose cloud option starts
        // CloudFileListActivity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.elnoren.mobile.R.id.tv_cloud).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(CloudFileListActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The two picked files carry only their names; the board receives them under
        // "selectedCloudList" inside the Bundle stored as "data".
        ArrayList<CloudDiskFile1> files = new ArrayList<>();
        for (String name : new String[] {"Week 1.pptx", "Week 2.pptx"}) {
            CloudDiskFile1 file = new CloudDiskFile1();
            file.setName(name);
            files.add(file);
        }
        Bundle picked = new Bundle();
        picked.putParcelableArrayList("selectedCloudList", files);
        // A refused upload leaves the board on its activities and says why.
        server.put("/course/pptUpload", "{\"result\":0,\"msg\":\"课件过大\"}");
        // receiveResult hands the result to the board as if the cloud disk had returned to that
        // request. The same bundle is delivered twice in this test, once for each upload reply.
        shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        waitForRequest("POST /course/pptUpload");
        for (int i = 0; i < 1500 && !"课件过大".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewFlipper pages = (ViewFlipper) board.findViewById(com.elnoren.mobile.R.id.vfMission);
        assertEquals("课件过大", ShadowToast.getTextOfLatestToast());
        // After the refused upload the flipper shows child 1; after the accepted one below it
        // shows child 0 with the PPTs.
        assertEquals(1, pages.getDisplayedChild());
        // An accepted one shows the class's PPTs, reloaded.
        server.put("/course/pptUpload", "{\"result\":1}");
        server.put("/course/pptList", "{\"result\":1,\"data\":{\"totalCount\":2,\"list\":"
                + "[{\"aid\":1,\"title\":\"Week 1.pptx\"},{\"aid\":2,\"title\":\"Week 2.pptx\"}]}}");
        shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        ClassStudentsTest.waitFor(board, "Week 2.pptx");
        assertEquals(0, pages.getDisplayedChild());
        // The upload request body carries the picked file names.
        assertTrue(server.requests().toString().contains("Week 1.pptx"));
    }

    @Test
    public void attachPanelLiveAsksForRealNameFirst() throws Exception {
        server.put("/course/taskList", "{\"result\":1,\"data\":[]}");
        ClassTaskActivity board = Robolectric.buildActivity(ClassTaskActivity.class, openCourse()).setup().get();
        ClassStudentsTest.waitFor(board, "课件");
        // Without the real-name check the live is not opened; the dialog offers the check.
        LoginManager.getInstance(board).setCertifyState(0);
        // With certify state 0 the live item opens no page and shows a dialog instead.
        attach(board, board.getString(com.elnoren.mobile.R.string.attach_live));
        assertEquals(null, shadowOf(board).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With state 1 the same item starts the web viewer. Its url carries courseId k1, clazzId
        // c1, puid 2002 and role 1, the course role set in openCourse.
        LoginManager.getInstance(board).setCertifyState(1);
        attach(board, board.getString(com.elnoren.mobile.R.string.attach_live));
        Intent live = shadowOf(board).getNextStartedActivity();
        WebViewerParams params = (WebViewerParams) live.getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl(), params.getUrl().contains("/live?courseId=k1&clazzId=c1&puid=2002&role=1"));
    }

    /** Opens the board's attach panel (+) and taps its item. */
    private static void attach(ClassTaskActivity board, String item) {
        // mission_add opens the panel; the idle lets the panel show before fl_operation is
        // searched.
        board.findViewById(com.elnoren.mobile.R.id.mission_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View cell = findText(board.findViewById(com.elnoren.mobile.R.id.fl_operation), item);
        // The label is a direct child of the GridView, so its parent gives the grid, and the label
        // gives its own position for performItemClick.
        GridView grid = (GridView) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A signed-in teacher and the extras of the course Physics (k1) with its class Class 1 (c1). */
    private static Intent openCourse() {
        // saveUser stores this teacher through LoginManager; its puid 2002 is what the stub later
        // sees in the queries.
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setUnitId("300");
        user.setLoginState(1);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        Course course = new Course();
        course.id = "k1";
        course.name = "Physics";
        // role 1 reappears as role=1 in the live url checked by
        // attachPanelLiveAsksForRealNameFirst.
        course.role = 1;
        course.clazzList = new ArrayList<>();
        Clazz clazz = new Clazz();
        clazz.id = "c1";
        clazz.name = "Class 1";
        course.clazzList.add(clazz);
        // The casts pick the Parcelable overload of putExtra; the activities read the course and
        // clazz extras.
        return new Intent().putExtra("course", (Parcelable) course).putExtra("clazz", (Parcelable) clazz);
    }

    /**
     * Depth-first search in child order: returns the view if it is of the type, else the first
     * matching descendant, or null when there is none.
     */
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

    /**
     * Matches only a TextView whose whole text equals the string, so "Unit 1" does not match "Unit
     * 10". Search is depth-first and returns the first match in child order, or null.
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
