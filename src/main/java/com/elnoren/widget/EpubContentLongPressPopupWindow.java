/*
 * Inflates a popup menu whose copy item puts the selected note's text on the clipboard, then
 * clears the selection in the BookView and closes. Callers pass the note through initData and the
 * BookView through setBookView before the copy item can be tapped. getPopWindowHeight measures the
 * content so a caller can work out where to place the popup.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.document.BookNote;
import com.elnoren.mobile.R;
import com.elnoren.reader.view.BookView;

/**
 * The menu over a long-pressed selection of EPUB text: copy the selected text. Its arrow points
 * up or down at the selection.
 */
public class EpubContentLongPressPopupWindow extends PopupWindow {
    private final Activity activity;
    private final View content;
    private BookView bookView;
    private BookNote note;
    private boolean arrowUp;
    private int[] arrowLocation;

    public EpubContentLongPressPopupWindow(Activity activity, int layout) {
        super(LayoutInflater.from(activity).inflate(layout, null), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        content = getContentView();
        content.findViewById(R.id.long_press_copy).setOnClickListener(v -> {
            // With no note, or a note without text, the tap still clears the selection and closes
            // the popup.
            if (note != null && note.getNote() != null) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the plain text is copied, under the clip label "note".
                cm.setPrimaryClip(ClipData.newPlainText("note", note.getNote()));
            }
            bookView.clearSelection();
            dismiss();
        });
    }

    public void setBookView(BookView bookView) {
        this.bookView = bookView;
    }

    public void initData(BookNote note, boolean downOrUp) {
        this.note = note;
    }

    public int getPopWindowHeight() {
        // Measuring with UNSPECIFIED gives the content's natural height without a parent, so it
        // works before the popup is shown.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return content.getMeasuredHeight();
    }

    public void setArrowUp(boolean arrowUp) {
        this.arrowUp = arrowUp;
    }

    public void setArrowLocation(int[] location) {
        arrowLocation = location;
    }
}
