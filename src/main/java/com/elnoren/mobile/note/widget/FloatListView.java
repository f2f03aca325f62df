/*
 * A pull-to-refresh list whose divider color follows the day or night mode passed to setThemeMode.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;
import com.gartetor.widget.PullToRefreshAndLoadListView;

/**
 * The list under a FloatListRelativeLayout header; it follows the day/night theme for its
 * dividers.
 */
public class FloatListView extends PullToRefreshAndLoadListView {

    public FloatListView(Context context) {
        super(context);
    }

    public FloatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The divider color is share_note_divider as NightModeHelper resolves it for that mode. The
     * height is set again afterwards because setDivider takes its height from the drawable's
     * intrinsic size, and a ColorDrawable has none.
     */
    public void setThemeMode(int mode) {
        setDivider(new ColorDrawable(NightModeHelper.getSkinColorForMode(getContext(),
                R.color.share_note_divider, mode)));
        setDividerHeight(1);
    }
}
