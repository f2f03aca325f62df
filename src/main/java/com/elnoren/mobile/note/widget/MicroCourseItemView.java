/*
 * Builds a horizontal row in code: a square, cropped cover, then a title that takes the remaining
 * width, then a check box at the end. setData fills the title from a MicroCourse and loads its
 * cover through Glide.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.note.bean.MicroCourse;

/**
 * One micro-course row: its cover, its title and, in choice mode, a check box (shown and checked
 * by the adapter).
 */
public class MicroCourseItemView extends LinearLayout {

    public CheckBox checkBox;
    private ImageView coverView;
    private TextView titleView;
    private boolean choiceModel;

    public MicroCourseItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 56 dp to pixels for both sides of the cover. At density 2.0 this gives 112 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(size, size));
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkBox = new CheckBox(context);
        // The box is neither clickable nor focusable, so taps reach the row and a list's item
        // click still fires. The box only displays a state set from outside.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox);
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setData(MicroCourse course) {
        titleView.setText(course.getTitle());
        Glide.with(getContext()).load(course.getCover()).into(coverView);
    }
}
