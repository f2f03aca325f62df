/*
 * Puts a layout with camera, album and cancel buttons into a focusable PopupWindow shown at the
 * bottom of the parent's window, and passes each tap to an OnActionListener. Camera and album taps
 * leave the sheet open, so the listener decides when to call dismiss. A cancel tap dismisses the
 * sheet before telling the listener.
 */
package com.elnoren.mobile.group.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

/**
 * A sheet at the bottom of the screen asking where a photo comes from: the camera or the album.
 */
public class ActionSheet implements View.OnClickListener {

    public interface OnActionListener {
        void onCameraClick();

        void onAlbumClick();

        void onCancel();
    }

    private final PopupWindow popup;
    private OnActionListener listener;

    public ActionSheet(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.action_sheet, null);
        view.findViewById(R.id.btnCamera).setOnClickListener(this);
        view.findViewById(R.id.btnAlbum).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        // The last argument makes the popup focusable, so it receives key events such as back.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void show(View parent) {
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, any tap just closes the sheet.
        if (listener == null) {
            dismiss();
            return;
        }
        int id = v.getId();
        if (id == R.id.btnCamera) {
            listener.onCameraClick();
        } else if (id == R.id.btnAlbum) {
            listener.onAlbumClick();
        } else {
            dismiss();
            listener.onCancel();
        }
    }
}
