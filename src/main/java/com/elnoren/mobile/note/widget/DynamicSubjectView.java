package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;

/**
 * Feed row of a subject page (item type 3): a label and the page title. A tap on the row is
 * handled by the list, which opens the page.
 */
public class DynamicSubjectView extends LinearLayout {
    private TextView labelView;
    private TextView titleView;

    public DynamicSubjectView(Context context) {
        super(context);
        initView(context);
    }

    public DynamicSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_dynamic_resource, this);
        labelView = (TextView) findViewById(R.id.tvLabel);
        titleView = (TextView) findViewById(R.id.tvTitle);
        // getLabel() runs from the constructor, before any subclass fields are set, so overrides
        // must return a constant.
        labelView.setText(getLabel());
    }

    /** The label before the title. */
    protected int getLabel() {
        return R.string.dynamic_label_subject;
    }

    /** The row looks the same in every list; the adapter sets the list type on all its rows. */
    public void setTitle_type(String titleType) {
    }

    public void setDynamicRecommendInfo(DynamicDataInfo info) {
        // A null payload gives an empty title, so a reused row does not keep the old one. info
        // itself must not be null.
        DynamicSubject subject = info.getData();
        titleView.setText(subject == null ? "" : subject.getResTitle());
    }
}
