package com.elnoren.mobile.note;

import android.view.View;

import com.elnoren.mobile.attachment.AttachmentViewLayout;

/**
 * Small view helpers shared by the note list items.
 */
public class NoteViewHelper {

    /** Shows the attachment list of an item that has attachments. */
    public static void showAttachmentView(AttachmentViewLayout attachmentView) {
        // This only ever shows the view. An item without attachments must hide it itself.
        attachmentView.setVisibility(View.VISIBLE);
    }
}
