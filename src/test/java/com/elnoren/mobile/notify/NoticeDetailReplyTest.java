/*
 * A Robolectric test that takes a received notice from the notices list to its body screen and
 * then to the reply editor, against a stub server. setUp points the host property at the server
 * and signs in user 1001 with puid 2002; the reply request must carry both ids. The test builds
 * each screen from the intent the previous screen started. It then hands the editor's result back
 * to the body screen with receiveResult and checks that the replies grow from two to three.
 * replies, findList and waitForText read what the screens show.
 */
package com.elnoren.mobile.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeReplyEditorActivity;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A received notice opened from the list: its body and replies, and a reply written to it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDetailReplyTest {
    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        context = RuntimeEnvironment.getApplication();
        MainTabActivityTest.bindAccountService(context);
        TestSession.signIn("1001", "2002", "alice");
        TestSession.resetTapClock();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void noticeShowsItsRepliesAndTakesANewOne() throws Exception {
        // Two notices, 11 first; "Exams" on the last row is the text waited for as proof that the
        // list has loaded.
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":["
                + "{\"id\":11,\"title\":\"Sports day\",\"content\":\"Friday at nine\",\"createrName\":\"Ms Lin\",\"isread\":1},{\"id\":12,\"title\":\"Exams\",\"isread\":1}]}}}");
        server.put("/noticeReplyList", "{\"result\":1,\"data\":{\"allCount\":2,\"list\":["
                + "{\"id\":1,\"content\":\"I will come\",\"creater_name\":\"Bo\"},{\"id\":2,\"content\":\"Me too\",\"creater_name\":\"Cy\"}]}}");
        server.put("/noticeReply", "{\"result\":1,\"msg\":{\"reply\":{\"id\":3,\"content\":\"See you there\",\"creater_name\":\"alice\"}}}");
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        waitForText(list, "Exams");
        ListView rows = findList(list.getWindow().getDecorView());
        // The position after any header rows is the first notice, id 11; a null view is passed
        // because only the position is needed.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeBodyActivity.class.getName(), open.getComponent().getClassName());

        NoticeBodyActivity detail = Robolectric.buildActivity(NoticeBodyActivity.class, open).setup().get();
        waitForText(detail, "I will come");
        // Reply contents in adapter order, as served.
        assertEquals("[I will come, Me too]", replies(detail).toString());

        detail.findViewById(R.id.etReplyText).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        NoticeReplyEditorActivity editor = Robolectric.buildActivity(NoticeReplyEditorActivity.class, edit).setup().get();
        // Sending with no content must raise the empty-reply toast and not finish the editor.
        editor.findViewById(R.id.btnRight).performClick();
        assertEquals(context.getString(R.string.reply_editor_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.etContent)).setText("See you there");
        editor.findViewById(R.id.btnRight).performClick();
        // The editor finishes after the reply upload returns; this waits up to about 15 seconds.
        for (int i = 0; i < 1500 && !editor.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last recorded request must be the reply post, with notice 11 and the user's uid and
        // puid in its query and the text in its body.
        String sent = server.requests().get(server.requests().size() - 1);
        assertTrue(sent, sent.startsWith("POST /noticeReply?noticeId=11&uid=1001&puid=2002") && sent.contains("See you there"));
        // The editor's result is handed to the body screen, which must then hold three replies,
        // the new one among them.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        List<String> after = replies(detail);
        assertTrue(after.toString(), after.size() == 3 && after.contains("See you there"));
    }

    /**
     * Only TopicReply items are collected; any other adapter items are skipped.
     */
    private static List<String> replies(Activity detail) {
        List<String> out = new ArrayList<>();
        android.widget.Adapter adapter = findList(detail.getWindow().getDecorView()).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TopicReply) {
                out.add(((TopicReply) adapter.getItem(i)).getContent());
            }
        }
        return out;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        // The loop condition checks for a ViewGroup on each pass, so a plain View has no children
        // to search and the method returns null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Polls for about 15 seconds for the text among the screen's texts. On failure the assert
     * message lists all the texts; otherwise the last list collected is returned.
     */
    static List<String> waitForText(Activity activity, String text) throws InterruptedException {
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
