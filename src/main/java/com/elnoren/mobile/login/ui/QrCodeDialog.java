/*
 * Builds a vertical layout in code with a QR_SIZE square image above centred text. setUserProfile
 * puts the profile's invite code into the text and a QR code of its invite URL into the image.
 * createQRBitmap returns null for a null or empty URL, or when encoding fails, and that null
 * clears the image.
 */
package com.elnoren.mobile.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.UserProfile;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Shows an invite code and the QR code of its invite link.
 */
public class QrCodeDialog extends Dialog {

    private static final int QR_SIZE = 480;

    private final TextView tvCode;
    private final ImageView ivQrCode;

    public QrCodeDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding values are raw pixels, not dp.
        layout.setPadding(32, 32, 32, 32);
        ivQrCode = new ImageView(context);
        // The image view is fixed to QR_SIZE pixels each way, the same size the bitmap is
        // requested at.
        layout.addView(ivQrCode, new LinearLayout.LayoutParams(QR_SIZE, QR_SIZE));
        tvCode = new TextView(context);
        tvCode.setGravity(Gravity.CENTER);
        layout.addView(tvCode);
        setContentView(layout);
    }

    public void setUserProfile(UserProfile userProfile) {
        tvCode.setText(userProfile.getInviteCode());
        ivQrCode.setImageBitmap(createQRBitmap(userProfile.getInviteCodeUrl()));
    }

    private static Bitmap createQRBitmap(String url) {
        // Empty text is never sent to ZXing; the image is cleared instead.
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // Unlike the fragment's encode, this creates an empty bitmap and then fills it with
            // setPixels, using a stride of width over the whole width-by-height area.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
