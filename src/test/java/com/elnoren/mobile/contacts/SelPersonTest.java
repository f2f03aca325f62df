/*
 * Robolectric tests of the add-member flow from a chat group's detail screen. Each test gets a
 * signed-in server from TestSession.serveSignedIn and creates a group through EMClient. It opens
 * ConversationGroupDetailActivity with the group id as the imGroupName extra, taps rlAddMember and
 * builds SelPersonActivity from the recorded intent. The first test searches, picks a person and
 * confirms, then expects that person in the group and the picker finishing. The second test taps
 * the contacts entry with nothing focused and expects a new screen to start. Each test stops its
 * own server and clears the host property at its end.
 */
package com.elnoren.mobile.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity;
import com.elnoren.mobile.contacts.ui.SelPersonActivity;
import com.elnoren.mobile.notify.NoticeComposeTest;
import com.elnoren.stub.LocalServer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Group info → 添加成员: the start-a-chat picker shows its entries, and a person found with its
 * search bar joins the group.
 */
@RunWith(RobolectricTestRunner.class)
public class SelPersonTest {

    @Test
    public void personFoundBySearchJoinsTheGroup() throws Exception {
        LocalServer server = TestSession.serveSignedIn();
        // One search hit; its uid 3003 is the member the group should gain.
        server.put("/searchPersons", "{\"result\":1,\"data\":{\"allCount\":1,\"list\":[{\"uid\":\"3003\",\"puid\":\"3003\",\"name\":\"Liu Yang\"}]}}");
        // The group whose id is passed to the detail screen.
        EMGroup group = EMClient.getInstance().groupManager().createGroup("1001", "team", "", new String[]{"2002"});
        Intent info = new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class)
                .putExtra("imGroupName", group.getGroupId());
        Activity detail = Robolectric.buildActivity(ConversationGroupDetailActivity.class, info).setup().get();
        // The add-member row must be shown before it is tapped.
        assertTrue(detail.findViewById(R.id.rlAddMember).isShown());
        detail.findViewById(R.id.rlAddMember).performClick();
        SelPersonActivity picker = Robolectric.buildActivity(SelPersonActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Under the search bar, the entries.
        assertTrue(NoticeComposeTest.shownText(picker.getWindow().getDecorView(), picker.getString(R.string.pcenter_message_root_contacts)).isShown());
        NoticeComposeTest.searchAndPick(picker, "Liu", "Liu Yang");
        // Called right before the confirm tap that must register.
        TestSession.resetTapClock();
        picker.findViewById(R.id.btnRight).performClick();
        // Both conditions sit in one assertion, with the member list as its message.
        assertTrue(group.getMembers().toString(), group.getMembers().contains("3003") && picker.isFinishing());
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    /** An entry tapped while nothing holds focus (the search bar not touched) opens its list. */
    @Test
    public void entryTappedWithoutFocusOpensItsList() throws Exception {
        LocalServer server = TestSession.serveSignedIn();
        EMGroup group = EMClient.getInstance().groupManager().createGroup("1001", "team", "", new String[]{"2002"});
        Intent info = new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class)
                .putExtra("imGroupName", group.getGroupId());
        Activity detail = Robolectric.buildActivity(ConversationGroupDetailActivity.class, info).setup().get();
        detail.findViewById(R.id.rlAddMember).performClick();
        SelPersonActivity picker = Robolectric.buildActivity(SelPersonActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The precondition of this test: no view holds focus when the entry is tapped.
        assertTrue(picker.getCurrentFocus() == null);
        TestSession.resetTapClock();
        NoticeComposeTest.shownText(picker.getWindow().getDecorView(), picker.getString(R.string.pcenter_message_root_contacts)).performClick();
        // The tap must start an activity, which Robolectric records.
        assertTrue(shadowOf(picker).getNextStartedActivity() != null);
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }
}
