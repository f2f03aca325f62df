/*
 * Inflates the QR code layout and fills it from LoginManager's current user and unit: the real
 * name, the unit name (empty when no unit is set) and a QR image. encode turns text into a bitmap
 * of roughly QR_SIZE square by mapping each set module of the ZXing matrix to black and every
 * other module to white. It returns null when ZXing cannot encode the text.
 */
package com.elnoren.mobile.login.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 我的二维码: the signed-in user's card. Its QR code holds "userInfoQR:" and the uid, which the
 * app's scanner opens as this user's profile.
 */
public class QRCodeFragment extends Fragment {

    /**
     * Requested width and height, in pixels, for the encoded matrix.
     */
    private static final int QR_SIZE = 480;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_qrcode, container, false);
        LoginManager loginManager = LoginManager.getInstance(getActivity());
        UserInfo user = loginManager.getCurrentUser();
        UnitInfo unit = loginManager.getCurrentUnit();
        ((TextView) view.findViewById(R.id.tvName)).setText(user.getRealName());
        ((TextView) view.findViewById(R.id.tvUnit)).setText(unit == null ? "" : unit.getName());
        ((ImageView) view.findViewById(R.id.ivQrCode)).setImageBitmap(encode("userInfoQR:" + user.getId()));
        return view;
    }

    static Bitmap encode(String text) {
        try {
            // The returned matrix is scaled by ZXing to at least QR_SIZE on each side, margin
            // included.
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: pixel (x, y) sits at y * width + x. For
                    // example, x=3 and y=2 on a 480-wide matrix gives index 963.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 has no alpha channel and uses two bytes per pixel, which is enough for pure
            // black and white.
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
