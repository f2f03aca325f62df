/*
 * Rebuilds its children from scratch on each setApproveFlows call, stacking one item view per
 * flow, top to bottom in list order.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnoren.mobile.notify.bean.ApproveFlow;

import java.util.List;

/**
 * The steps of an approval (layout view_approval_flow), one ApproveFlowItemView per approver in
 * order.
 */
public class ApprovalFlowView extends LinearLayout {

    public ApprovalFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setApproveFlows(List<ApproveFlow> flows) {
        // Old steps are removed first, so a second call replaces the steps rather than adding to
        // them; a null list leaves the view empty.
        removeAllViews();
        if (flows == null) {
            return;
        }
        for (ApproveFlow flow : flows) {
            ApproveFlowItemView itemView = new ApproveFlowItemView(getContext());
            itemView.setApproveFlow(flow);
            addView(itemView);
        }
    }
}
