package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The row at the top of the task board that leads to the class's slide shows (PPT).
 */
public class ClassPptHeaderView extends TextView {

    public ClassPptHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels, truncated toward zero: 36 px at density 3.0.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setText(R.string.attach_ppt);
    }
}
