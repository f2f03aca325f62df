package com.elnoren.reader;

import android.content.Context;
import android.view.View;

/**
 * Builds and shows the reader's dialogs.
 */
public class DialogFactory {
    private static final DialogFactory instance = new DialogFactory();

    public static DialogFactory getInstance() {
        return instance;
    }

    /**
     * Asks whether to delete a bookmark that has a note. The listener gets both buttons
     * (R.id.tv_confirm / R.id.tv_cancel) and closes the dialog itself.
     */
    public ConfirmDialog showConfirmDialog(Context context, View.OnClickListener listener) {
        // The message is fixed; the dialog is returned so the listener's owner can dismiss it.
        ConfirmDialog dialog = new ConfirmDialog(context, "该书签带有笔记，删除书签将同时删除笔记，确定删除吗？", listener);
        dialog.show();
        return dialog;
    }
}
