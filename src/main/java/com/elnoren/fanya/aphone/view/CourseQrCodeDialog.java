/*
 * Builds a vertical layout of the invitation code text above a square image loaded from a URL, and
 * shows it in an AlertDialog. setQrCode must be called before show, and each show call builds a
 * new layout and dialog.
 */
package com.elnoren.fanya.aphone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.util.ActivityUtils;

/**
 * Shows a class's invitation code and its QR code picture, for students to join the class.
 */
public class CourseQrCodeDialog {

    private final Context context;
    private String inviteCode;
    private String qrCodeUrl;

    public CourseQrCodeDialog(Context context) {
        this.context = context;
    }

    public void setQrCode(String inviteCode, String qrCodeUrl) {
        this.inviteCode = inviteCode;
        this.qrCodeUrl = qrCodeUrl;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView codeView = new TextView(context);
        // setTextSize(float) takes scaled pixels, so the code scales with the user's font size.
        codeView.setTextSize(20);
        codeView.setText(inviteCode);
        layout.addView(codeView);
        // 200 dp in pixels, used for both width and height: density 3.0 gives a 600 × 600 px
        // image.
        int size = (int) (200 * context.getResources().getDisplayMetrics().density);
        ImageView qrView = new ImageView(context);
        layout.addView(qrView, new LinearLayout.LayoutParams(size, size));
        ActivityUtils.loadImage(context, qrCodeUrl, qrView);
        new AlertDialog.Builder(context).setView(layout).show();
    }
}
