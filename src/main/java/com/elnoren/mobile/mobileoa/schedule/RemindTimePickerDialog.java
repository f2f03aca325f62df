/*
 * Shows a centered dialog with seven reminder options and a back control. Tapping an option
 * reports the choice to a RemindTimeListener, moves the check mark to that option and closes the
 * dialog. Each option has one long value that drives both the callback and updateCheckStates, so a
 * value given to setRemindTime checks the same row that would report it. The views exist only
 * after onCreate has inflated the layout, so setRemindTime and clicks depend on the dialog having
 * been created first.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class RemindTimePickerDialog extends Dialog implements View.OnClickListener {

    public TextView backView;
    public TextView zhunshiRemindText;
    public TextView fiveMinRemindText;
    public TextView thirtyMinRemindText;
    public TextView oneHourRemindText;
    public TextView noRemindText;
    public TextView oneDayRemindText;
    public TextView twoDayRemindText;
    public LinearLayout noRemindLayout;
    public LinearLayout zhunshiRemindLayout;
    public LinearLayout fiveMinRemindLayout;
    public LinearLayout thirtyMinRemindLayout;
    public LinearLayout oneHourRemindLayout;
    public LinearLayout oneDayRemindLayout;
    public LinearLayout twoDayRemindLayout;
    /**
     * This class attaches click listeners to the surrounding rows, not to these boxes, and sets
     * the boxes only in updateCheckStates.
     */
    public CheckBox noRemindCheck;
    public CheckBox zhunshiCheck;
    public CheckBox fiveMinCheck;
    public CheckBox thirtyMinCheck;
    public CheckBox oneHourCheck;
    public CheckBox oneDayCheck;
    public CheckBox twoDayCheck;

    /**
     * Must be set through setOnRemindListener before any option row is clicked, because onClick
     * calls it without a null check.
     */
    public RemindTimeListener remindListener;

    public Context context;

    public RemindTimePickerDialog(Context context) {
        this(context, R.style.schedule_common_dialog_style);
    }

    /**
     * Both constructors only store the context; the views are inflated later in onCreate, not
     * here.
     */
    public RemindTimePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Goes through updateCheckStates, which touches the checkbox fields, so it needs onCreate to
     * have run first (for example after show()).
     */
    public void setRemindTime(long time){
        updateCheckStates(time);
    }

    public void setOnRemindListener(RemindTimeListener listener){
        this.remindListener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }

    /**
     * Inflates and binds the layout, then centers the window and sizes it to wrap its content; the
     * attributes are read, changed and written back with setAttributes so the new size takes
     * effect.
     */
    public void setupWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_remind_time_picker, null);
        setContentView(view);
        bindViews(view);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Every view field stays null until this runs. Only the back view and the seven option rows
     * are routed to onClick.
     */
    void bindViews(View view) {
        backView = view.findViewById(R.id.dialog_remind_back);
        zhunshiRemindText = view.findViewById(R.id.zhunshi_remind);
        fiveMinRemindText = view.findViewById(R.id.five_min_remind);
        thirtyMinRemindText = view.findViewById(R.id.thirty_min_remind);
        oneHourRemindText = view.findViewById(R.id.one_hour_remind);
        noRemindText = view.findViewById(R.id.no_schedule_remind);
        oneDayRemindText = view.findViewById(R.id.one_day_remind);
        twoDayRemindText = view.findViewById(R.id.two_day_remind);

        noRemindLayout = view.findViewById(R.id.ll_no_remind);
        zhunshiRemindLayout = view.findViewById(R.id.ll_zhunshi_remind);
        fiveMinRemindLayout = view.findViewById(R.id.ll_5_min_remind);
        thirtyMinRemindLayout = view.findViewById(R.id.ll_30_min_remind);
        oneHourRemindLayout = view.findViewById(R.id.ll_one_hour_remind);
        oneDayRemindLayout = view.findViewById(R.id.ll_one_day_remind);
        twoDayRemindLayout = view.findViewById(R.id.ll_two_day_remind);

        noRemindCheck = view.findViewById(R.id.cb_no_remind);
        zhunshiCheck = view.findViewById(R.id.cb_zhunshi);
        fiveMinCheck = view.findViewById(R.id.cb_5_min);
        thirtyMinCheck = view.findViewById(R.id.cb_30_min);
        oneHourCheck = view.findViewById(R.id.cb_one_hour);
        oneDayCheck = view.findViewById(R.id.cb_one_day);
        twoDayCheck = view.findViewById(R.id.cb_two_day);

        backView.setOnClickListener(this);
        noRemindLayout.setOnClickListener(this);
        zhunshiRemindLayout.setOnClickListener(this);
        fiveMinRemindLayout.setOnClickListener(this);
        thirtyMinRemindLayout.setOnClickListener(this);
        oneHourRemindLayout.setOnClickListener(this);
        oneDayRemindLayout.setOnClickListener(this);
        twoDayRemindLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each option row reports its value to the listener, then checks the matching box; the
        // no-reminder row is the only one that reports false, paired with -1. The back view case
        // reports nothing, but every id reaches dismiss, so any click closes the dialog. For
        // example, the 30-minute row sends (true, 1800000) and updateCheckStates(1800000) leaves
        // only thirtyMinCheck checked.
        switch (v.getId()){
            case R.id.dialog_remind_back:
                break;
            case R.id.ll_no_remind:
                remindListener.onRemindChanged(false,-1);
                updateCheckStates(-1);
                break;
            case R.id.ll_zhunshi_remind:
                remindListener.onRemindChanged(true,0);
                updateCheckStates(0);
                break;
            case R.id.ll_5_min_remind:
                remindListener.onRemindChanged(true,300000);
                updateCheckStates(300000);
                break;
            case R.id.ll_30_min_remind:
                remindListener.onRemindChanged(true,1800000);
                updateCheckStates(1800000);
                break;
            case R.id.ll_one_hour_remind:
                remindListener.onRemindChanged(true,3600000);
                updateCheckStates(3600000);
                break;
            case R.id.ll_one_day_remind:
                remindListener.onRemindChanged(true,86400000);
                updateCheckStates(86400000);
                break;
            case R.id.ll_two_day_remind:
                remindListener.onRemindChanged(true,172800000);
                updateCheckStates(172800000);
                break;

        }
        dismiss();
    }

    /**
     * Each box is compared against its own value (-1, 0, 300000, 1800000, 3600000, 86400000,
     * 172800000), and these are all distinct, so at most one box ends up checked. Passing 3600000
     * checks only oneHourCheck, and a value outside the seven clears them all.
     */
    public void updateCheckStates(long time){
        noRemindCheck.setChecked(-1==time);
        zhunshiCheck.setChecked(0==time);
        fiveMinCheck.setChecked(300000==time);
        thirtyMinCheck.setChecked(1800000==time);
        oneHourCheck.setChecked(3600000==time);
        oneDayCheck.setChecked(86400000==time);
        twoDayCheck.setChecked(172800000==time);
    }

    /**
     * isRemind is false only together with remindTime -1, from the no-reminder row.
     */
    public interface RemindTimeListener{
        void onRemindChanged(boolean isRemind, long remindTime);
    }
}
