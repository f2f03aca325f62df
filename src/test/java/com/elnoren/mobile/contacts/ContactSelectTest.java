/*
 * Opens the member picker through FragmentContainerActivity while a local server answers the
 * department, unit and department-person calls. It taps the top-level department row to open
 * ContactsPersonActivity, then taps a sub-department there and checks which department the started
 * intent carries. serveSignedIn supplies the signed-in user and points the host at the server;
 * tearDown stops it.
 */
package com.elnoren.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ui.ContactSelectFragment;
import com.elnoren.mobile.contacts.ui.ContactsPersonActivity;
import com.elnoren.mobile.contacts.widget.DeptItemView;
import com.elnoren.mobile.notify.NoticeTabTest;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The member picker a person group's 添加 link opens: a tap on a department row opens it, and a
 * tap on a sub-department there opens that one; only people can be picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSelectTest {
    private LocalServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void departmentRowsOpenTheirDepartments() throws Exception {
        server = TestSession.serveSignedIn();
        // Two departments: d1 at level 1 and d11 under it at level 2 with pid d1. The picker lists
        // d1, and the department screen opened from it lists d11.
        server.put("/departments", "{\"result\":1,\"msg\":[{\"id\":\"d1\",\"name\":\"教务处\",\"level\":1},"
                + "{\"id\":\"d11\",\"pid\":\"d1\",\"name\":\"教务科\",\"level\":2}]}");
        server.put("/units", "{\"result\":1,\"msg\":[]}");
        server.put("/deptPersons", "{\"result\":1,\"msg\":[{\"uid\":\"4004\",\"puid\":\"p4\",\"name\":\"Chen Jing\"}]}");
        // The extras of ShareGroupListFragment.openAddMember.
        Intent select = new Intent(RuntimeEnvironment.getApplication(), ContactSelectFragment.class);
        select.putExtra("showDeptList", true).putExtra("showSearchHeader", true).putExtra("newTeamDept", 2)
                .putExtra(ExtraConstants.EXTRA_FROM3, ExtraConstants.FROM_ADD_MEMBER).putExtra("pid", "")
                .putExtra("from", "addGroupMember").putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_SELECT_PERSON)
                .putExtra("onlyChoicePerson", true).putExtra("personGroup", new PersonGroup()).putExtra("falg", 101)
                .putParcelableArrayListExtra("selectedItems", new ArrayList<ContactPersonInfo>());
        Activity picker = Robolectric.buildActivity(FragmentContainerActivity.class,
                ActivityLauncher.buildIntent(RuntimeEnvironment.getApplication(), select)).setup().get();
        // The department screen is built from the intent the row tap started, so it receives the
        // extras the picker put there.
        Activity dept = Robolectric.buildActivity(ContactsPersonActivity.class, tap(picker, "教务处")).setup().get();
        Intent sub = tap(dept, "教务科");
        // The sub-department tap must start a screen whose dept extra has id d11.
        assertEquals("d11", ((ContactsDepartmentInfo) sub.getParcelableExtra("dept")).getId());
    }

    /** Taps a department row as a finger does and returns the screen it started. */
    private static Intent tap(Activity activity, String name) throws InterruptedException {
        // Polls in 10 ms steps, up to 1500 rounds or about 15 s, idling the looper and collecting
        // the texts again until name shows. If it never shows, the assertion fails and prints the
        // texts that were seen.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 1500 && !texts.contains(name); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            texts = NoticeTabTest.texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        }
        assertTrue(texts.toString(), texts.contains(name));
        // The touch is sent to the list view, not to the row, so the ExpandableListView's own
        // touch handling decides which row was hit.
        ExpandableListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (NoticeTabTest.texts(row, new ArrayList<String>()).contains(name)) {
                // A picker's row offers no chat of its own.
                assertEquals(View.GONE, ((DeptItemView) row).chatButton.getVisibility());
                // Touches the row's vertical centre at x 50 in list coordinates; for example, a
                // row with top 100 and height 60 gives y 130.
                float y = row.getTop() + row.getHeight() / 2f;
                // The down at time 0 and the up at 50 ms make a short tap rather than a long
                // press.
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, y, 0));
            }
        }
        // Advances the clock 300 ms so that posted and delayed work from the tap runs before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Returns null if the tap started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }
}
