package com.elnoren.mobile.note;

import com.elnoren.mobile.attachment.AttachmentViewLayout;

/**
 * Looks of the attachment cards of a note or notice that is read, not edited.
 */
public class AttachmentHelper {

    /** Cards without remove buttons, 8dp above and below the list. */
    public static void setupStyle(AttachmentViewLayout view) {
        view.setEditMode(false);
        // Converts 8dp to pixels, truncated: 16px at density 2.0, 12px at 1.5.
        int padding = (int) (8 * view.getResources().getDisplayMetrics().density);
        view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), padding);
    }
}
