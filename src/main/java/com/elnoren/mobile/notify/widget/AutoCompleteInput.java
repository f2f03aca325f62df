package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.AutoCompleteTextView;

/**
 * The typing field of a receiver row: suggests contacts matching the typed text
 * (PersonSearchAdapter) from the first character on.
 */
public class AutoCompleteInput extends AutoCompleteTextView {

    public AutoCompleteInput(Context context) {
        super(context);
        // A threshold of 1 starts suggesting after the first character instead of the default two.
        setThreshold(1);
        setBackground(null);
        setAdapter(new PersonSearchAdapter(context));
    }
}
