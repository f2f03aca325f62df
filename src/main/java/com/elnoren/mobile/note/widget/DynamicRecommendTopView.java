package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicRecommend;

/**
 * Feed row of one recommendation: what kind it is and its name (the topic's group, the note's
 * notebook, the group, or the subject page). A tap on the row is handled by the list.
 */
public class DynamicRecommendTopView extends LinearLayout {
    private TextView labelView;
    private TextView titleView;

    public DynamicRecommendTopView(Context context) {
        super(context);
        initView(context);
    }

    public DynamicRecommendTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_dynamic_resource, this);
        labelView = (TextView) findViewById(R.id.tvLabel);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    /**
     * Types as in DynamicRecommend: 1 topic, 4 note, 5 group, 100000001 and 100000006 subject
     * page, 200000001 person (shown by label only).
     */
    public void setDynamicRecommendInfo(DynamicRecommend info) {
        int type = info.getType();
        // Stays null for persons and for a missing payload, which clears a title left over from
        // the row's earlier binding.
        String title = null;
        if (type == 1) {
            labelView.setText(R.string.dynamic_label_topic);
            // The payload may be null even when the type matches; the title is then cleared.
            title = info.getDynamicTopic() == null ? null : info.getDynamicTopic().getCircleName();
        } else if (type == 4) {
            labelView.setText(R.string.dynamic_label_note);
            title = info.getDynamicNote() == null ? null : info.getDynamicNote().getNotebookName();
        } else if (type == 5) {
            labelView.setText(R.string.dynamic_label_group);
            title = info.getDynamicGroup() == null ? null : info.getDynamicGroup().getName();
        } else if (type == 100000001 || type == 100000006) {
            labelView.setText(R.string.dynamic_label_subject);
            title = info.getDynamicSubject() == null ? null : info.getDynamicSubject().getResTitle();
        } else {
            labelView.setText(R.string.dynamic_label_person);
        }
        titleView.setText(title);
    }
}
