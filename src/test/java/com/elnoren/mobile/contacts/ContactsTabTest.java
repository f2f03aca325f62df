/*
 * Robolectric tests of the contacts tab on MainTabActivity, talking to a LocalServer whose url()
 * becomes the API host through a system property. setUp saves a signed-in user before any activity
 * is built, and tearDown empties the shared contact stores and stops the server. Each test opens
 * the tab bar's third child, starts a refresh on the list, and then polls with waitFor until the
 * expected text appears. The first test then taps a department and builds the recorded
 * ContactsPersonActivity intent. The second checks that a pull answered with errors still leaves
 * the stored departments on a newly built screen.
 */
package com.elnoren.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.dao.ContactsDepartmentStore;
import com.elnoren.mobile.contacts.dao.ContactsUnitManager;
import com.elnoren.mobile.contacts.ui.ContactsPersonActivity;
import com.elnoren.mobile.contacts.widget.ContactsPersonList;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.notify.NoticeTabTest;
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

/**
 * The contacts tab of the launcher: a pull syncs the organization and lists its departments; a
 * department opens with its people.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {
    /**
     * A new server for each test; setUp creates it and tearDown stops it.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("p1");
        user.setName("lilei");
        user.setLoginState(1);
        // The user is saved before MainTabActivity is built, so the screens built in each test
        // find it.
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        MainTabActivityTest.bindAccountService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The stores are process-wide: the next test starts with none of this test's contacts.
        ContactsDepartmentStore.getInstance(RuntimeEnvironment.getApplication()).clear();
        ContactsUnitManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        ContactManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        server.stop();
        // Clearing the host property keeps later tests from sending requests to this stopped
        // server.
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void pullSyncsTheOrganizationAndListsItsDepartments() throws Exception {
        // Two departments are served; after the pull the list must show both names.
        server.put("/departments", "{\"result\":1,\"msg\":[{\"id\":\"d1\",\"name\":\"教务处\",\"usercount\":3},"
                + "{\"id\":\"d2\",\"name\":\"图书馆\",\"usercount\":5}]}");
        // The sync also requests /units, so it gets an empty but successful reply.
        server.put("/units", "{\"result\":1,\"msg\":[]}");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup tabBar = activity.findViewById(R.id.main_tab_bar);
        tabBar.getChildAt(2).performClick();
        // Idling runs the tab switch that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Before any pull the store is empty, so the list shows its empty text.
        List<String> texts = waitFor(activity, "亲，没有部门");
        ((ContactsPersonList) activity.findViewById(R.id.listView)).startRefresh();
        texts = waitFor(activity, "教务处");
        assertTrue(texts.toString(), texts.contains("图书馆"));

        // A department opens on the contacts host, which lists that department's people.
        server.put("/deptPersons", "{\"result\":1,\"msg\":[{\"uid\":\"4004\",\"puid\":\"p4\",\"name\":\"Chen Jing\"}]}");
        ExpandableListView list = activity.findViewById(R.id.listView);
        // getChildAt sees only the visible rows, so a row is found by its text and its adapter
        // position is the first visible position plus i.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (NoticeTabTest.texts(row, new ArrayList<String>()).contains("教务处")) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
            }
        }
        // Robolectric records the started intent instead of launching it, so the test builds the
        // department screen from that intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsPersonActivity.class.getName(), opened.getComponent().getClassName());
        Activity dept = Robolectric.buildActivity(ContactsPersonActivity.class, opened).setup().get();
        waitFor(dept, "Chen Jing");
    }

    /** A pull that the server answers with errors leaves the synced departments in place. */
    @Test
    public void failedPullKeepsTheSyncedDepartments() throws Exception {
        // The first pull succeeds and stores department d1.
        server.put("/departments", "{\"result\":1,\"msg\":[{\"id\":\"d1\",\"name\":\"教务处\",\"usercount\":3}]}");
        server.put("/units", "{\"result\":1,\"msg\":[]}");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ContactsPersonList) activity.findViewById(R.id.listView)).startRefresh();
        waitFor(activity, "教务处");

        // From here both requests fail with result 0.
        server.put("/departments", "{\"result\":0,\"errorMsg\":\"服务器错误\"}");
        server.put("/units", "{\"result\":0,\"errorMsg\":\"服务器错误\"}");
        ((ContactsPersonList) activity.findViewById(R.id.listView)).startRefresh();
        // split on "/units" gives one more piece than there are requests; for example, two
        // requests give three pieces, which ends the wait once the second pull has asked for
        // /units.
        for (int i = 0; i < 1500 && server.requests().toString().split("/units").length < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This gives the failed replies time to be handled before a new screen reads the store.
        Thread.sleep(200);
        // Opened again, the tab lists what is stored.
        MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((ViewGroup) again.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
        // Runs the click that opens the tab on the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(again, "教务处");
    }

    /**
     * Polls up to 1500 times at 10 ms each (about 15 s), idling the main looper and rescanning the
     * window's texts every round. It asserts that the text was found, with all the texts as the
     * message, and returns the last scan for further checks.
     */
    private static List<String> waitFor(Activity activity, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 1500 && !texts.contains(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            texts = NoticeTabTest.texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        }
        assertTrue(texts.toString(), texts.contains(text));
        return texts;
    }
}
