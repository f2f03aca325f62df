/*
 * Follows a to-do from ScheduleDetailActivity, opened on the notice path, through
 * ScheduleListActivity and its add dialog. Screens are read through a text dump of the laid-out
 * view tree. The detail form is addressed by child index: child 0 is the title field and child 2
 * is the save control. At the end the list is rebuilt from the same intent, to check that a label
 * typed in the add dialog was stored and is offered again.
 */
package com.elnoren.mobile.mobileoa.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.notify.NoticeTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A notice's "dealt" makes a to-do, which lands on the to-do list; the list's add dialog adds more. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

    @Test
    public void toDoFromANoticeGoesOnTheListAndTheListAddsMore() {
        TestSession.signIn("1001", "p1", "lilei");
        // typeFrom 1 with an attContent JSON whose attachmentType is 2 is the notice path this
        // test follows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class)
                .putExtra("typeFrom", 1).putExtra("attContent", "{\"attachmentType\":2}");
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
        // The form is the first child of the content frame, and its children are reached by index,
        // so a change in layout order breaks these lookups.
        ViewGroup form = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        form.getChildAt(2).performClick();
        // The save with an empty title leaves the activity open. The second save, made after a
        // title is typed, starts the list.
        assertFalse("an empty title is not saved", detail.isFinishing());
        ((EditText) form.getChildAt(0)).setText("Reply to the notice");
        form.getChildAt(2).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ScheduleListActivity.class.getName(), next.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(ScheduleListActivity.class, next).setup().get();
        list.findViewById(R.id.schedule_guide).performClick();  // the first-run guide is tapped away
        assertTrue(texts(list).toString(), texts(list).contains("Reply to the notice"));
        list.findViewById(R.id.btnRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_schedule_title)).setText("Buy books");
        // The label icon opens label entry, and the typed label is confirmed before the to-do
        // itself is saved.
        dialog.findViewById(R.id.schedule_lab_icon).performClick();
        ((EditText) dialog.findViewById(R.id.et_add_schedule_label)).setText("Exams");
        dialog.findViewById(R.id.add_schedule_label_ok).performClick();
        dialog.findViewById(R.id.bt_schedule_ok).performClick();
        List<String> texts = texts(list);
        // Both the new and the earlier to-do must appear, so adding one keeps the existing
        // entries.
        assertTrue(texts.toString(), texts.contains("Buy books") && texts.contains("Reply to the notice"));

        // The next time the list's add dialog opens, the saved label is there to pick.
        list = Robolectric.buildActivity(ScheduleListActivity.class, next).setup().get();
        list.findViewById(R.id.btnRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.schedule_lab_icon).performClick();
        // The dialog's own decor view is dumped, because the label choices live in the dialog
        // window, not in the activity's.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Exams"));
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Idles the looper, then measures and lays out at a fixed 480 by 800, so list views create
     * their rows before NoticeTabTest.texts collects the strings.
     */
    private static List<String> texts(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return NoticeTabTest.texts(root, new ArrayList<String>());
    }
}
