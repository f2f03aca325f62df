package com.elnoren.mobile.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.SelReceiverActivity;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A notice written from the notices tab, sent to two persons picked by department. */
@RunWith(RobolectricTestRunner.class)
public class NoticeComposeTest {
    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestSession.serveSignedIn();
        context = RuntimeEnvironment.getApplication();
        CreateNoticeActivity2.receiverListOne.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void noticeIsRefusedWithoutReceiversThenSent() throws Exception {
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[]}}}");
        server.put("/noticeUpload", "{\"result\":1,\"data\":{\"id\":77}}");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((com.elnoren.mobile.chat.widget.TitleBarView) shownView(main.getWindow().getDecorView(), 0)).btnRight.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<CreateNoticeActivity2> screen =
                Robolectric.buildActivity(CreateNoticeActivity2.class, open).setup();
        CreateNoticeActivity2 compose = screen.get();
        shadowOf(Looper.getMainLooper()).idle();

        // A title but nobody to send to: the send button stays off.
        ((EditText) compose.findViewById(R.id.etTitle)).setText("Sports day");
        ((EditText) compose.findViewById(R.id.etContent)).setText("Friday, bring shoes");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(compose.findViewById(R.id.tvSend).isClickable());

        compose.findViewById(R.id.btn_add).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivity();
        assertEquals(SelReceiverActivity.class.getName(), pick.getComponent().getClassName());
        screen.pause().stop();
        SelReceiverActivity receivers = Robolectric.buildActivity(SelReceiverActivity.class, pick).setup().get();
        shownText(receivers.getWindow().getDecorView(), context.getString(R.string.pcenter_message_root_contacts)).performClick();
        Intent dept = shadowOf(receivers).getNextStartedActivity();
        ArrayList<ContactPersonInfo> persons = new ArrayList<>();
        persons.add(person("31", "Wang Fang"));
        persons.add(person("32", "Li Lei"));
        shadowOf(receivers).receiveResult(dept, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", persons));
        assertTrue(receivers.isFinishing());
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, null);
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View send = compose.findViewById(R.id.tvSend);
        assertTrue(send.isClickable());

        send.performClick();
        String upload = null;
        for (int i = 0; i < 1500 && !compose.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String request : server.requests()) {
            upload = request.startsWith("POST /noticeUpload?") ? request : upload;
        }
        assertTrue(String.valueOf(server.requests()), upload != null && upload.contains("puid=2002"));
        assertTrue(upload, upload.contains("Sports day") && upload.contains("Friday, bring shoes") && upload.contains("31,32"));
        assertTrue(compose.isFinishing());
    }

    private static ContactPersonInfo person(String puid, String name) {
        ContactPersonInfo person = new ContactPersonInfo();
        person.setPuid(puid);
        person.setUid(puid);
        person.setName(name);
        return person;
    }

    /** The shown view with that id, or with id 0 the shown title bar. */
    static View shownView(View view, int id) {
        if (view.isShown() && (id == 0 ? view instanceof com.elnoren.mobile.chat.widget.TitleBarView : view.getId() == id)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View shownText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        return row;
    }
}
