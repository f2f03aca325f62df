package com.elnoren.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ui.SelPersonActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start-a-chat picker: a typed phone number joins the picked people that go back. */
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
    public void emptyInputIsRefused() {
        SelPersonActivity activity = open();
        activity.findViewById(R.id.tv_invite).performClick();
        assertEquals(activity.getString(R.string.message_create_group_name_null), ShadowToast.getTextOfLatestToast());
    }
}
