/*
 * Shows a full-screen upload popup with three panels, uploading, success and failure, of which the
 * uploading panel is visible when shown. updateProgress drives the bar and percentage and re-shows
 * the popup if it was closed; showSuccess and showFailure swap the visible panel. The close button
 * tells the listener and dismisses. show or showWithColor must run first, because every other
 * method uses the views and window it creates.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

public class UploadProgressPopup {
    private final Context context;
    private final View anchorView;
    /**
     * Null until the first show; each show replaces it and all the view fields.
     */
    private PopupWindow popupWindow;
    private TextView closeButton;
    private TextView reloadText;
    private TextView statusText;
    private ProgressBar progressBar;
    private TextView percentText;
    private ProgressActionListener listener;
    private View uploadingView;
    private View successView;
    private View failView;

    public UploadProgressPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }


    public void show() {
        showWithColor(Color.parseColor("#666666"));
    }

    /**
     * bgColor fills the whole content view; show passes a fixed default color.
     */
    public void showWithColor(int bgColor) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.upload_cloud_disk, null);
        contentView.setBackgroundColor(bgColor);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        uploadingView = contentView.findViewById(R.id.rl_upload);
        uploadingView.setVisibility(View.VISIBLE);
        successView = contentView.findViewById(R.id.rl_upload_success);
        failView = contentView.findViewById(R.id.rl_upload_fail);
        reloadText = (TextView) contentView.findViewById(R.id.tv_fail_reload);
        reloadText.setText("上传失败");
        // The success panel's visibility is left as the layout sets it.
        failView.setVisibility(View.GONE);
        closeButton = (TextView) contentView.findViewById(R.id.btn_close);
        statusText = (TextView) contentView.findViewById(R.id.tv_upload);
        contentView.setOnClickListener(new View.OnClickListener() {//拦截点击事件
            @Override
            public void onClick(View v) {

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClicked();
                }
                // Dismisses even without a listener.
                popupWindow.dismiss();
            }
        });
        percentText = (TextView) contentView.findViewById(R.id.tv_progress);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(popupWindow);
    }

    public void showFailure() {
        successView.setVisibility(View.GONE);
        uploadingView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    public void showSuccess() {
        failView.setVisibility(View.GONE);
        uploadingView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
    }

    public void updateProgress(int progress, int total) {
        if (!popupWindow.isShowing()) {
            // Re-showing inflates a new layout with the default color, so a custom color from
            // showWithColor is not kept.
            show();
        }
        progressBar.setMax(total);
        progressBar.setProgress(progress);
        // For 50 of 200 this is 0.25 * 100 = 25; for 0 of 0 the division gives NaN, which the int
        // cast turns into 0.
        int percent = (int) (1.0 * progress / total * 100);
        percentText.setText(percent + "%");
        // At exactly 100 percent the close button hides and the status label changes, so the
        // upload can no longer be cancelled from the popup.
        if (percent == 100) {
            closeButton.setVisibility(View.GONE);
            statusText.setText("正在转码");
        } else {
            closeButton.setVisibility(View.VISIBLE);
            statusText.setText("正在上传");
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setListener(ProgressActionListener uploadListener) {
        this.listener = uploadListener;
    }

    public interface ProgressActionListener {
        void onCancelClicked();

        void onReloadClicked();
    }
}
