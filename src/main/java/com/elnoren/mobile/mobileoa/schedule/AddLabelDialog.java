/*
 * Shows a centered, title-less dialog where the user types a label name of at most 16 characters.
 * On confirm it looks the name up in ScheduleDao for the current account, inserts the label if it
 * is absent, and reports the resulting ScheduleLabelInfo to the LabelAddedListener. A flag in that
 * report says whether the label already existed. The constructor inflates the layout, sizes the
 * window, wires the buttons and the length watcher, and reads the account id once. A listener must
 * be registered through setLabelAddedListener before OK is tapped, because onClick calls it
 * directly.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.util.ToastUtils2;
import com.gartetor.util.StringUtils2;

/**
 * 添加标签弹出框
 *
 */
public class AddLabelDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public TextView cancelButton;
    public TextView okButton;
    public EditText labelInput;
    /**
     * Id of the logged-in user, read once in the constructor; every label lookup in onClick is
     * scoped to it.
     */
    public String accountId;

    public LabelAddedListener labelAddedListener;

    public AddLabelDialog(Context context) {
        this(context, R.style.schedule_common_dialog_style);
    }

    public AddLabelDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_scheduel_add_label_layout, null);
        // Must come before setContentView below, since Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        configureWindow();
        bindViews(view);
        setContentView(view);
        // Read after the views are set up; it does not change for the dialog's lifetime even if
        // the logged-in user changes.
        accountId = LoginManager.getInstance(context).getCurrentUserId();
    }

    public void setLabelAddedListener(LabelAddedListener labelAddedListener) {
        this.labelAddedListener = labelAddedListener;
    }

    /**
     * Keeps the window as small as its content and centered on screen; tapping outside it cancels
     * the dialog.
     */
    public void configureWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
    }

    void bindViews(View view) {
        cancelButton = view.findViewById(R.id.add_label_cancle);
        okButton = view.findViewById(R.id.add_label_ok);
        labelInput = view.findViewById(R.id.add_label_content);
        // Caps the input at 16 characters while typing, so the name that reaches onClick is never
        // longer than that.
        labelInput.addTextChangedListener(new AddLabelLengthWatcher());

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_label_cancle) {
            dismiss();
        } else if (id == R.id.add_label_ok) {
            // A blank or whitespace-only entry shows a toast and leaves the dialog open. The trim
            // is used only for this check.
            if (StringUtils2.isEmpty(labelInput.getText().toString().trim())) {
                ToastUtils2.showToast(context, context.getResources().getString(R.string.schedule_empty_label));
                return;
            }
            // The lookup and the insert use the untrimmed text, so "work " and "work" are treated
            // as different names.
            ScheduleLabelInfo labelInfo = ScheduleDao.getInstance(getContext()).getLabelByNameAndAccount(labelInput.getText().toString(), accountId);
            if (labelInfo == null) {
                ScheduleLabelInfo scheduleLabelInfo = new ScheduleLabelInfo(labelInput.getText().toString());
                // The id returned by insertLabel is copied onto the new object so the listener
                // receives a label that already carries its database id, with isLabelExists false.
                int labelId = ScheduleDao.getInstance(getContext()).insertLabel(scheduleLabelInfo);
                scheduleLabelInfo.setId(labelId);
                labelAddedListener.onLabelAdded(scheduleLabelInfo, false);
            } else {
                // An existing row is handed back as is, with isLabelExists true; nothing is
                // written to the database.
                labelAddedListener.onLabelAdded(labelInfo, true);
            }

            // Hides the keyboard while the input still has a window token, then dismisses.
            hideKeyboard(labelInput, context);
            dismiss();
        }
    }

    /**
     * Static so other screens can reuse it; the keyboard is hidden for whichever window holds the
     * given EditText, with no extra flags.
     */
    public static void hideKeyboard(EditText labelInput, Context context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(labelInput
                .getWindowToken(), 0);
    }

    private class AddLabelLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: pasting 20 characters shows the tip and deletes characters 16 to 19,
            // leaving the first 16. The delete fires this callback again, but the length is then
            // 16, so it does not loop.
            if (s.toString().length() > 16) {
                ToastUtils2.showToast(context, context.getResources().getString(R.string.schedule_max_length_tip));
                s.delete(16, s.length());
            }
        }
    }

    public interface LabelAddedListener {
        /**
         * 标签添加成功回调，确定按钮点击时，无论是新标签还是旧标签都会走这一步
         *
         * @param scheduleLabelInfo 标签对应实体类
         * @param isLabelExists     标签是否已存在，true表示标签已存在
         */
        void onLabelAdded(ScheduleLabelInfo scheduleLabelInfo, boolean isLabelExists);
    }
}
