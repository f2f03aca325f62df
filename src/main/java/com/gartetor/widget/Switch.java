/*
 * Subclass of the platform Switch that adds no behaviour; both constructors pass straight to the
 * framework's.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's on/off switch.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
