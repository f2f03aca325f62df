package com.elnoren.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.contacts.ui.AttentionSelectActivity;
import com.elnoren.mobile.login.LoginManager;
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

/** The follow-list picker the receiver and chat pickers open: pick the people to hand back. */
@RunWith(RobolectricTestRunner.class)
public class FollowPickerTest {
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
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    private static Activity open(int follower) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttentionSelectActivity.class);
        intent.putExtra("isfollower", follower);
        intent = ActivityLauncher.buildIntent(RuntimeEnvironment.getApplication(), intent);
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pickedFollowedPersonIsHandedBack() throws Exception {
        server.put("/followList", "{\"result\":1,\"data\":{\"allCount\":2,\"list\":[{\"uid\":\"2002\",\"puid\":\"p2\",\"name\":\"Wang Fang\"},"
                + "{\"uid\":\"2003\",\"puid\":\"p3\",\"name\":\"Zhao Lei\"}]}}");
        Activity activity = open(1);
        List<String> texts = NoticeTabTest.texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains("Wang Fang") && texts.contains("Zhao Lei"));
        assertTrue(server.requests().get(0), server.requests().get(0).startsWith("GET /followList?followerFlag=1"));
        ExpandableListView list = activity.findViewById(R.id.lvPersons);
        // Row 0 is the group's header; row 1 the first person.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<ContactPersonInfo> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectedItems");
        assertEquals(1, picked.size());
        assertEquals("2002", picked.get(0).getUid());
    }

    @Test
    public void failedListShowsTheEmptyTip() throws Exception {
        server.put("/followList", "{\"result\":0,\"errorMsg\":\"busy\"}");
        Activity activity = open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vNoDataTip).getVisibility());
    }
}
