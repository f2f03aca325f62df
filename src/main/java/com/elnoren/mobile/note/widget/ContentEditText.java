package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The edit field of a note text block. Its own watcher is taken off while the field restores
 * its saved text, so a restore is not taken for typing.
 */
public class ContentEditText extends EditText {

    private TextWatcher textWatcher;

    public ContentEditText(Context context) {
        super(context);
    }

    public ContentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (textWatcher != null) {
            // Removed before super restores the saved text, which sets the text and would
            // otherwise fire the watcher as if it were typing.
            removeTextChangedListener(textWatcher);
        }
        super.onRestoreInstanceState(state);
        if (textWatcher != null) {
            // Added back after the restore so later typing reaches the watcher again.
            addTextChangedListener(textWatcher);
        }
    }
}
