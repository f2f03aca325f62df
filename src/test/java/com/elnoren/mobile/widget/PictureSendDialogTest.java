/*
 * Forwards a picture to a contact through the forward screen. Each next screen is built from the
 * intent the previous one started, through NoticeComposeTest.start. The stub server answers the
 * organization paths with one department holding one person. The forward intent carries a
 * SourceData with a single temp PNG and forward mode 2. After the dialog's OK, the chat client's
 * conversation with uid 4004 must hold the text first and the image second.
 */
package com.elnoren.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.contacts.widget.ContactsPersonList;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.notify.NoticeComposeTest;
import com.elnoren.mobile.notify.NoticeTabTest;
import com.elnoren.stub.LocalServer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A picture forwarded from the image viewer goes to a person picked in a department: the dialog's
 * text and the picture reach that person's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureSendDialogTest {

    @Test
    public void forwardedPictureAndTextReachThePickedPerson() throws Exception {
        // serveSignedIn starts the stub and signs in, which is why this class has no setUp.
        LocalServer server = TestSession.serveSignedIn();
        // Department d1 with one user and no units; the person's uid 4004 is the conversation read
        // at the end.
        server.put("/departments", "{\"result\":1,\"msg\":[{\"id\":\"d1\",\"name\":\"教务处\",\"usercount\":1}]}");
        server.put("/units", "{\"result\":1,\"msg\":[]}");
        server.put("/deptPersons", "{\"result\":1,\"msg\":[{\"uid\":\"4004\",\"puid\":\"p4\",\"name\":\"Chen Jing\"}]}");
        File png = File.createTempFile("pic", ".png");
        // Writes three arbitrary bytes, so the forwarded file exists and is not empty.
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        // What TopicImageViewerFragment.startForward passes.
        ForwardPictureInfo picture = new ForwardPictureInfo();
        picture.setLocalPath(png.getPath());
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(new ArrayList<>(Collections.singletonList(picture)));
        Activity forward = Robolectric.buildActivity(ForwardActivity.class, new Intent()
                .putExtra("sourceData", sourceData).putExtra("forwardMode", 2)).setup().get();
        // Forwarding to a contact starts the contacts picker, which is built next from that
        // intent.
        forward.findViewById(R.id.tvForwardToContact).performClick();

        Activity contacts = NoticeComposeTest.start(shadowOf(forward).getNextStartedActivity());
        // The user pulls the list to sync the organization, then opens a department.
        ((ContactsPersonList) contacts.findViewById(R.id.listView)).startRefresh();
        // tap waits for the department row to appear after the sync before clicking it.
        tap(contacts, "教务处");
        Activity dept = NoticeComposeTest.start(shadowOf(contacts).getNextStartedActivity());
        tap(dept, "Chen Jing");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etText)).setText("see this");
        // OK starts the screen that the next line builds, before the messages are read.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        NoticeComposeTest.start(shadowOf(dept).getNextStartedActivity());
        // Read by the person's uid; index 0 must be the text and index 1 the picture, so the send
        // order is checked too.
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("4004").getAllMessages();
        assertEquals("see this", ((EMTextMessageBody) sent.get(0).getBody()).getMessage());
        assertTrue(sent.get(1).getBody() instanceof EMImageMessageBody);
    }

    /** Waits for the list's row showing text and taps it. */
    private static void tap(Activity activity, String text) throws Exception {
        ExpandableListView list = activity.findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        // Polls up to 1500 rounds of 10 ms until the text shows in the list, then clicks each
        // shown row that contains it.
        for (int i = 0; i < 1500 && !texts.contains(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            texts = NoticeTabTest.texts(list, new ArrayList<String>());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (NoticeTabTest.texts(row, new ArrayList<String>()).contains(text)) {
                // Children are only the rows on screen, so the adapter position is the first
                // visible position plus the child index.
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
            }
        }
    }
}
