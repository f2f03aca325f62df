package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.user.UserInfo;

/**
 * A row of a user's activity counts (visits, subscriptions, collected, notes, reading hours).
 * Only non-zero counts are shown; compact mode uses smaller text for list rows.
 */
public class StatisUserDataView extends LinearLayout {

    private boolean compactMode;
    private int starNum;
    /**
     * Non-zero only while one setFlowerData call runs; zero for every other binding.
     */
    private int noteIncrement;

    public StatisUserDataView(Context context) {
        this(context, null);
    }

    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    /** At most starNum counts are shown (0: no limit). */
    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    /**
     * Shows the counts of the user and returns how many are shown (0 when all are zero).
     */
    public int bindData(UserFlowerData data, UserInfo userInfo) {
        // Old items are cleared first, so a reused row never keeps another user's counts; null
        // data leaves the row empty.
        reset();
        if (data == null) {
            return 0;
        }
        addItem(R.string.flower_pv, data.getPv());
        addItem(R.string.flower_sub_count, data.getSubCount());
        addItem(R.string.flower_specials_sub_count, data.getMySpecialsSubCount());
        addItem(R.string.flower_note_topic_count, data.getNote_topic_count() + noteIncrement);
        // Reading time is in seconds, shown as whole hours rounded down: 7199 shows 1, and
        // anything under 3600 shows nothing.
        addItem(R.string.flower_read_hours, data.getReadDuration() / 3600);
        return getChildCount();
    }

    /** As bindData (PersonItemView's name for it; the row's position changes nothing). */
    public void bindFlowerData(UserFlowerData data, UserInfo userInfo, int position) {
        bindData(data, userInfo);
    }

    /** As bindData (NoteItemView's name for it). */
    public void setUserData(UserFlowerData data, UserInfo userInfo) {
        bindData(data, userInfo);
    }

    /**
     * As bindData, with increment added to the notes-and-topics count (a note of the row's own
     * that the counts do not hold yet).
     */
    public void setFlowerData(UserFlowerData data, UserInfo userInfo, int increment) {
        noteIncrement = increment;
        bindData(data, userInfo);
        // Reset right away so that later bindData calls through the other entry points add
        // nothing.
        noteIncrement = 0;
    }

    public void reset() {
        removeAllViews();
    }

    private void addItem(int labelRes, int count) {
        // Zero and negative counts are skipped and use no slot; with starNum 2, only the first two
        // non-zero counts in bindData's order are shown.
        if (count <= 0 || (starNum > 0 && getChildCount() >= starNum)) {
            return;
        }
        TextView item = new TextView(getContext());
        item.setText(getContext().getString(labelRes, count));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, compactMode ? 11 : 13);
        // An 8dp right gap converted to pixels: at density 2.0 it is 16 px.
        item.setPadding(0, 0, (int) (8 * getResources().getDisplayMetrics().density), 0);
        addView(item);
    }
}
