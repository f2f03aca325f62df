package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * The approver's part of an approval notice (layout view_approval_opinion): an opinion text,
 * approve and reject, or an agree box with submit. The owning view sets the listeners.
 */
public class ApprovalOpinionView extends LinearLayout {

    public EditText opinionEdit;
    public CheckBox agreeCheckBox;
    public Button approveButton;
    public Button rejectButton;
    public Button submitButton;

    public ApprovalOpinionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These fields stay null until the layout has been inflated, so the owner may set
        // listeners only after that. findViewById gives null for any id the layout lacks.
        opinionEdit = (EditText) findViewById(R.id.et_approval_opinion);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_approval_agree);
        approveButton = (Button) findViewById(R.id.btn_approval_approve);
        rejectButton = (Button) findViewById(R.id.btn_approval_reject);
        submitButton = (Button) findViewById(R.id.btn_approval_submit);
    }
}
