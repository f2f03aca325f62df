/*
 * Shows a full-screen popup holding a VideoProgressView and forwards its close button to a
 * DismissListener. showProgress and setProgress both set the view's max and current value. Only
 * showProgress re-opens a popup that was shown and later dismissed. A second close control
 * dismisses without notifying the listener.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

public class VideoUploadPopup {
    private final Context context;
    private final View anchorView;
    private PopupWindow popupWindow;
    private VideoProgressView progressView;
    private DismissListener dismissListener;

    public VideoUploadPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void show() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.upload_cloud_disk_video, null);
        progressView = (VideoProgressView) contentView.findViewById(R.id.progress_bar);
        // An empty click handler consumes taps on the content so they don't fall through to what
        // lies beneath.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onCloseClicked();
                }
                dismiss();
            }
        });
        // Closes the popup without calling the listener.
        contentView.findViewById(R.id.btn_close_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * A popup that was never shown is not opened here, and progressView stays null until show
     * runs, so show must come first.
     */
    public void showProgress(int current, int total) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            show();
        }
        progressView.setMax(total);
        progressView.setProgress(current);
    }

    /**
     * Updates the bar whether or not the popup is visible.
     */
    public void setProgress(int current, int total) {
        progressView.setMax(total);
        progressView.setProgress(current);
    }

    /**
     * Does nothing if the popup was never shown or is already closed.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onCloseClicked();
    }
}
