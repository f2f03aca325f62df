/*
 * Opens the notice editor from the notices tab of MainTabActivity and asks for the micro-course
 * attachment. It then drives the FragmentContainerActivity picker, which lists courses served by a
 * signed-in LocalServer stub. Taps toggle rows, and the title bar's right button finishes the
 * picker with the ticked courses as an attachmentList result. That result is then handed back to
 * the editor. find walks a view tree depth first.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The micro-course picker of the notice editor returns the ticked courses as attachments. */
@RunWith(RobolectricTestRunner.class)
public class MicroCourseListTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // serveSignedIn returns a running stub with a signed-in session. tearDown stops it and
        // clears HOST_PROPERTY.
        server = TestSession.serveSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void tickedCoursesBecomeNoticeAttachments() throws Exception {
        // The notices tab gets an empty list, and the micro-course list holds three courses, m1 to
        // m3.
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[]}}}");
        server.put("/microCourseList", "{\"result\":1,\"data\":{\"list\":[{\"uuid\":\"m1\",\"title\":\"Fractions\",\"url\":\"http://mc.example/1\"},"
                + "{\"uuid\":\"m2\",\"title\":\"Decimals\",\"url\":\"http://mc.example/2\"},{\"uuid\":\"m3\",\"title\":\"Angles\",\"url\":\"http://mc.example/3\"}]}}");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The notices tab's title bar right button starts CreateNoticeActivity2, which is built
        // from the started intent.
        find(main.getWindow().getDecorView(), TitleBarView.class, null).btnRight.performClick();
        CreateNoticeActivity2 compose = Robolectric.buildActivity(CreateNoticeActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Passes the label's string id, which is how the editor tells the micro-course entry apart
        // from other attachment kinds.
        compose.onAttachItemClick(R.string.attach_microcourse);
        Intent open = shadowOf(compose).getNextStartedActivity();
        FragmentContainerActivity picker = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class, null);
        // Waits up to 1000 rounds of 10 ms until the list holds three data rows. Header and footer
        // views are subtracted so that only courses are counted.
        for (int i = 0; i < 1000 && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list request must carry the signed-in puid, 2002.
        assertTrue(String.valueOf(server.requests()), server.requests().toString().contains("GET /microCourseList?puid=2002"));
        // Ticking Fractions twice unticks it again; Decimals and Angles stay ticked.
        for (String title : new String[]{"Fractions", "Decimals", "Fractions", "Angles"}) {
            // find returns the title TextView. Climbing to the list's direct child gives the row
            // view that getPositionForView can place.
            View row = find(list, TextView.class, title);
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        find(picker.getWindow().getDecorView(), TitleBarView.class, null).btnRight.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        StringBuilder picked = new StringBuilder();
        for (Attachment attachment : result.<Attachment>getParcelableArrayListExtra("attachmentList")) {
            picked.append(attachment.getAttachmentType()).append(attachment.getAtt_micro_course().getTitle()).append(';');
        }
        // Each entry is the attachment type followed by the title. Fractions is gone, leaving
        // 41Decimals and 41Angles.
        assertEquals("41Decimals;41Angles;", picked.toString());
        // The notice editor takes them (AttachmentViewLayout has no card for type 41 yet).
        shadowOf(compose).receiveResult(open, Activity.RESULT_OK, result);
    }

    /** The first view of that type (a TextView showing that text, when text is given). */
    static <T extends View> T find(View view, Class<T> type, String text) {
        // Checks the node itself before its children, so the match is the first one found depth
        // first in child order. A non-null text requires the type to be TextView or a subclass,
        // since the match is cast to TextView.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing in the subtree matches, and callers dereference the result
        // directly.
        return null;
    }
}
