package com.elnoren.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.gartetor.common.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The user types a text and picks pictures in the album; OK hands both to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureSendDialogTest {

    @Test
    public void typedTextAndPickedPicturesReachTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PictureSendDialog dialog = new PictureSendDialog(activity);
        final String[] sent = new String[1];
        dialog.setOkButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                sent[0] = dialog.getInputText();
            }
        });
        dialog.show();
        ((EditText) dialog.findViewById(R.id.etText)).setText(" hello ");
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String path : new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"}) {
            ImageItem item = new ImageItem();
            item.setImagePath(path);
            picked.add(item);
        }
        dialog.handleActivityResult(PictureSendDialog.ALBUM_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("selectedBmp", picked));

        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("hello", sent[0]);
        assertEquals(2, dialog.getSelectedImages().size());
        assertFalse(dialog.isShowing());
    }
}
