/*
 * Shows a two-item AlertDialog and maps the answer onto OnActionListener: item 0 calls
 * onSpecialChapter, item 1 calls onCourseChapter, and cancelling calls onCancel. The listener has
 * to be set before show, since every path calls it without a null check.
 */
package com.elnoren.mobile.editor.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnoren.mobile.R;
import com.gartetor.ui.WebClient;

/**
 * Asks which chapters to insert into the page being edited: a special's chapters or a course's.
 */
public class ActionItemDialog {

    public interface OnActionListener {
        void onSpecialChapter();

        void onCourseChapter();

        void onCancel();
    }

    private final Activity activity;
    private OnActionListener onActionListener;

    public ActionItemDialog(WebClient webClient, Activity activity) {
        this.activity = activity;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Builds and shows a new dialog on each call; the order of the items here decides which index
     * means which choice.
     */
    public void show() {
        String[] items = {activity.getString(R.string.attach_special_chapter),
                activity.getString(R.string.attach_course_chapter)};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index other than 0, here only 1, counts as a course chapter.
                        if (which == 0) {
                            onActionListener.onSpecialChapter();
                        } else {
                            onActionListener.onCourseChapter();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Runs when the dialog is cancelled, for example with the Back key;
                        // picking an item closes the dialog without this call.
                        onActionListener.onCancel();
                    }
                })
                .show();
    }
}
