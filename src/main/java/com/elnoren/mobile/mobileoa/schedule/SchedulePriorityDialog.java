/*
 * Lets the user pick one of three priorities, 2 for high, 1 for mid and 0 for none, shown as
 * mutually exclusive check boxes. Tapping a row checks its box, clears the other two and reports
 * that value to PrioritySelectListener right away. The final dismiss in onClick runs after every
 * branch, so any click closes the dialog. Views exist only after onCreate, so setPriority must be
 * called after show.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class SchedulePriorityDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public CheckBox highCheck;
    public CheckBox midCheck;
    public CheckBox noCheck;
    public TextView cancelView;
    public TextView doneView;
    /**
     * Starting value supplied from outside through setPriority.
     */
    public int priority;

    public PrioritySelectListener listener;

    public interface PrioritySelectListener {
        void onPrioritySelected(int priority);
    }

    public void setListener(PrioritySelectListener listener) {
        this.listener = listener;
    }
    public SchedulePriorityDialog(Context context) {
        this(context, R.style.schedule_common_dialog_style);
    }

    public SchedulePriorityDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Checks one box for the given value: 0 none, 1 mid, any other value high. The other boxes are
     * left as they are.
     */
    public void setPriority(int priority) {
        this.priority = priority;
        if (priority == 0) {
            noCheck.setChecked(true);
        } else if (priority == 1) {
            midCheck.setChecked(true);
        } else {
            highCheck.setChecked(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_priority_check_layout, null);
        setContentView(root);
        initViews(root);
        Window window = getWindow();
        // Centred and sized to its content; a touch outside cancels.
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
    }

    void initViews(View root) {
        RelativeLayout highLayout = root.findViewById(R.id.rl_priority_high);
        RelativeLayout midLayout = root.findViewById(R.id.rl_priority_mid);
        RelativeLayout noLayout = root.findViewById(R.id.rl_priority_no);
        highCheck = root.findViewById(R.id.priority_high_cb);
        midCheck = root.findViewById(R.id.priority_mid_cb);
        noCheck = root.findViewById(R.id.priority_no_cb);

        cancelView = root.findViewById(R.id.set_priority_cancle);
        doneView = root.findViewById(R.id.set_priority_done);

        highLayout.setOnClickListener(this);
        midLayout.setOnClickListener(this);
        noLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        doneView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_priority_high) {
            highCheck.setChecked(true);
            midCheck.setChecked(false);
            noCheck.setChecked(false);
            // The value is reported at once; no Done press is needed, since the dialog closes
            // below.
            listener.onPrioritySelected(2);
        } else if (id == R.id.rl_priority_mid) {
            midCheck.setChecked(true);
            highCheck.setChecked(false);
            noCheck.setChecked(false);
            listener.onPrioritySelected(1);
        } else if (id == R.id.rl_priority_no) {
            noCheck.setChecked(true);
            midCheck.setChecked(false);
            highCheck.setChecked(false);
            listener.onPrioritySelected(0);
        } else if (id == R.id.set_priority_cancle) {
            dismiss();
        } else if (id == R.id.set_priority_done) {
            // Done reports the priority field, which only setPriority assigns; row taps do not
            // change it.
            listener.onPrioritySelected(priority);
            dismiss();
        }
        dismiss();
    }
}
