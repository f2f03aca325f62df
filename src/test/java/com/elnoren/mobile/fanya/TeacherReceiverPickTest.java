/*
 * Robolectric tests of picking a course notice's cc receivers with SelTeacherReceiverActivity,
 * against a LocalServer and a signed-in session. The first test opens CreateNoticeActivity2 with
 * the course arguments from courseNotice and taps the cc add button. It builds the recorded
 * picker, waits for two teacher rows, and exercises select-all twice. It then ticks one row,
 * confirms, and hands the result back to the notice, whose shared receiver list must hold that one
 * teacher. The second test has the server refuse the team and expects no rows and a hidden
 * select-all button.
 */
package com.elnoren.mobile.fanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.fanya.ui.SelTeacherReceiverActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A course notice's cc receivers are picked from the course's teacher team. */
@RunWith(RobolectricTestRunner.class)
public class TeacherReceiverPickTest {

    /**
     * A new server for each test; setUp creates it and tearDown stops it.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        TestSession.signIn("1001", "2002", "alice");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void pickedTeachersGoBackToTheCourseNotice() throws Exception {
        // Two teachers in this order, so row 1 is Mr Wang.
        server.put("/course/courseTeachers", "{\"result\":1,\"data\":[{\"name\":\"Ms Lin\",\"uid\":\"301\"},"
                + "{\"name\":\"Mr Wang\",\"uid\":\"302\"}]}");
        CreateNoticeActivity2 notice = Robolectric.buildActivity(CreateNoticeActivity2.class, courseNotice()).setup().get();
        notice.findViewById(R.id.btn_add_cs).performClick();
        Intent pick = shadowOf(notice).getNextStartedActivity();
        assertEquals(SelTeacherReceiverActivity.class.getName(), pick.getComponent().getClassName());

        SelTeacherReceiverActivity picker = Robolectric.buildActivity(SelTeacherReceiverActivity.class, pick).setup().get();
        RecyclerView rows = picker.findViewById(R.id.rv_teacher);
        // Polls at 50 ms steps, up to 1500 times, until both rows are in the adapter.
        for (int i = 0; i < 1500 && rows.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The course id k1 comes from the arguments that courseNotice builds.
        assertTrue(server.requests().toString().contains("/course/courseTeachers?courseId=k1"));
        // Once the team is loaded it can be taken whole; a second tap clears it, then one teacher is ticked.
        Button all = picker.findViewById(R.id.btnLeft2);
        assertEquals(View.VISIBLE, all.getVisibility());
        all.performClick();
        // After select-all, the confirm label shows the count of picked teachers, here 2.
        assertEquals("确定(2)", ((Button) picker.findViewById(R.id.btnRight)).getText().toString());
        all.performClick();
        // A RecyclerView creates its row views only during layout, and findViewByPosition finds
        // only laid-out rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.getLayoutManager().findViewByPosition(1).performClick();
        picker.findViewById(R.id.btnRight).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Robolectric does not route the result back by itself, so the picker's result is passed
        // to the notice by hand.
        shadowOf(notice).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        List<ContactPersonInfo> cc = CreateNoticeActivity2.receiverListTwo.getPersonList(7);
        // Only the teacher ticked after select-all was cleared remains.
        assertEquals(1, cc.size());
        assertEquals("Mr Wang", cc.get(0).getName());
    }

    @Test
    public void aRefusedTeamListShowsNoTeachers() throws Exception {
        server.put("/course/courseTeachers", "{\"result\":0}");
        SelTeacherReceiverActivity picker = Robolectric.buildActivity(SelTeacherReceiverActivity.class,
                new Intent().putExtra("courseId", "k1")).setup().get();
        // Waits for the request without idling, then the 300 ms sleep lets the reply arrive before
        // one idle runs its handling.
        for (int i = 0; i < 1500 && server.requests().isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.rv_teacher)).getAdapter().getItemCount());
        // With no team loaded, the select-all button stays hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.btnLeft2).getVisibility());
    }

    /** The editor as the course notice list starts it (NoticeListFragment.startCreateNotice). */
    private static Intent courseNotice() {
        // The bundle holds an empty class list, the course id k1, the course name and mFrom 1,
        // nested under the "args" extra.
        Bundle args = new Bundle();
        args.putSerializable("clazzList", new ArrayList<>());
        args.putString("courseid", "k1");
        args.putString("courseName", "Physics");
        args.putInt("mFrom", 1);
        return new Intent().putExtra("args", args);
    }
}
