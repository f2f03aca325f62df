package com.elnoren.mobile.chat;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat's message search is a plain search: no chooser footer ("已选择0项" / OK). */
@RunWith(RobolectricTestRunner.class)
public class MessageSearchTest {

    @Test
    public void messageSearchShowsNoChooserFooter() {
        TestSession.signIn("me", "p-me", "me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class).putExtra("imUsername", "u2");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        chat.findViewById(R.id.btnChatSearch).performClick();
        ConversationSearchActivity search = Robolectric.buildActivity(ConversationSearchActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        assertFalse(shows(search.getWindow().getDecorView(), search.getString(R.string.search_selected_count, 0)));
    }

    private static boolean shows(View view, String text) {
        boolean found = view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
