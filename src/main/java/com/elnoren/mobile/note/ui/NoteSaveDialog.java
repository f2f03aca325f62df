/*
 * Builds a full-width bottom sheet as a PopupWindow holding a title that starts hidden and three
 * stacked buttons, all sharing one click handler. Each click dismisses the popup first and then,
 * if a listener is set, matches the clicked view by reference to onPrimaryAction,
 * onSecondaryAction or onCancel. Callers can change the title and the primary label; the other two
 * labels stay fixed.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The sheet shown at the bottom when a note is left: an optional title, a primary action (by
 * default "保存草稿"), a secondary one ("不保存") and cancel. Each button closes the sheet.
 */
public class NoteSaveDialog extends PopupWindow implements View.OnClickListener {

    private final TextView titleView;
    private final Button primaryButton;
    private final Button secondaryButton;
    private final Button cancelButton;
    private OnActionListener listener;

    public NoteSaveDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        // Converts 12 dp to pixels; for example, it gives 36 px at density 3.0.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        // Stays hidden until setTitle is given non-empty text.
        titleView.setVisibility(View.GONE);
        content.addView(titleView);
        primaryButton = addButton(content, "保存草稿");
        secondaryButton = addButton(content, "不保存");
        cancelButton = addButton(content, "取消");
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background behind the white content, together with focusable and
        // outside-touchable, lets a touch outside the sheet close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private Button addButton(LinearLayout content, String text) {
        Button button = new Button(content.getContext());
        button.setText(text);
        // Every button shares this dialog's onClick, which tells them apart by reference.
        button.setOnClickListener(this);
        content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** The question above the buttons; null or empty hides it. */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setPrimaryText(String text) {
        primaryButton.setText(text);
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the callback, so the sheet closes even when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // The view is compared by reference with the three stored buttons.
        if (v == primaryButton) {
            listener.onPrimaryAction();
        } else if (v == secondaryButton) {
            listener.onSecondaryAction();
        } else if (v == cancelButton) {
            listener.onCancel();
        }
    }

    public interface OnActionListener {
        void onPrimaryAction();

        void onSecondaryAction();

        void onCancel();
    }
}
