package com.elnoren.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity;
import com.elnoren.mobile.contacts.ui.SelPersonActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.LocalServer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The start-a-chat picker: a typed phone number joins the picked people that go back; opened from a
 * group chat's info page, it adds the people found to that group.
 */
@RunWith(RobolectricTestRunner.class)
public class SelPersonTest {

    @Before
    public void setUp() {
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("p1");
        user.setName("lilei");
        user.setLoginState(1);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    private static SelPersonActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelPersonActivity.class);
        intent.putExtra("title", "发起聊天");
        intent.putExtra("showItem", SelPersonActivity.FLAG_INPUT_PHONE | SelPersonActivity.FLAG_INPUT_EMAIL);
        return Robolectric.buildActivity(SelPersonActivity.class, intent).setup().get();
    }

    @Test
    public void typedPhoneIsPickedAndHandedBack() {
        SelPersonActivity activity = open();
        ((EditText) activity.findViewById(R.id.add_name)).setText("Wang");
        ((EditText) activity.findViewById(R.id.phone_or_email)).setText("13812345678");
        activity.findViewById(R.id.tv_invite).performClick();
        activity.findViewById(R.id.btnRight).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SelPersonInfo picked = shadowOf(activity).getResultIntent().getParcelableExtra("selectedItems");
        assertEquals(1, picked.list_person.size());
        assertEquals("13812345678", picked.list_person.get(0).getPhone());
    }

    @Test
    public void groupInfoAddsThePeopleFoundToTheGroup() throws Exception {
        LocalServer server = new LocalServer(null);  // the info page's member details
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        EMGroup group = EMClient.getInstance().groupManager().createGroup("1001", "team", "", new String[]{"2002"});
        Intent info = new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class)
                .putExtra("imGroupName", group.getGroupId());
        Activity detail = Robolectric.buildActivity(ConversationGroupDetailActivity.class, info).setup().get();
        detail.findViewById(R.id.rlAddMember).performClick();
        SelPersonActivity picker = Robolectric.buildActivity(SelPersonActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TestSession.resetTapClock();
        find(picker.getWindow().getDecorView()).performClick();
        ContactPersonInfo found = new ContactPersonInfo();
        found.setUid("3003");
        found.setName("Liu Yang");
        ArrayList<ContactPersonInfo> picked = new ArrayList<>();
        picked.add(found);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", picked));
        TestSession.resetTapClock();
        picker.findViewById(R.id.btnRight).performClick();
        assertTrue(group.getMembers().toString(), group.getMembers().contains("3003") && picker.isFinishing());
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    private static View find(View view) {
        if (view instanceof SearchBar) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View bar = find(((ViewGroup) view).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    @Test
    public void emptyInputIsRefused() {
        SelPersonActivity activity = open();
        activity.findViewById(R.id.tv_invite).performClick();
        assertEquals(activity.getString(R.string.message_create_group_name_null), ShadowToast.getTextOfLatestToast());
    }
}
