package com.elnoren.mobile.note.widget;

import android.content.Context;

import com.elnoren.mobile.R;

/**
 * Feed row of a chapter (item type 4): the same row as a subject page under its own label.
 */
public class DynamicChapterView extends DynamicSubjectView {

    public DynamicChapterView(Context context) {
        super(context);
    }

    /**
     * Called from the superclass constructor, before this class's fields are set, so it must
     * return a constant.
     */
    @Override
    protected int getLabel() {
        return R.string.dynamic_label_chapter;
    }
}
