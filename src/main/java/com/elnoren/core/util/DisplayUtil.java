package com.elnoren.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ScreenUtil;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Display sizes, and loading and packing images for display and upload.
 */
public class DisplayUtil {

    /** Result of an image upload: the URLs of the uploaded images, or an error. */
    public interface ImageCallback {
        void onSuccess(List<String> urls);

        void onError(String error);
    }

    public static int dp2px(Context context, float dp) {
        return ScreenUtil.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static int getScreenHeight() {
        // System resources need no context; the height is the display's, not the app window's.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The tallest an inline image is shown: twice the screen height. */
    public static int getMaxImageHeight() {
        // For example, 3200 pixels for a 1600-pixel screen.
        return getScreenHeight() * 2;
    }

    /**
     * The same as loadImage.
     */
    public static void displayImage(ImageView imageView, String url) {
        loadImage(imageView, url);
    }

    public static void loadImage(ImageView imageView, String url) {
        ActivityUtils.loadImage(imageView.getContext(), url, imageView);
    }

    /** bitmap as a JPEG upload part, or null without a bitmap. */
    public static ContentBody createImageBody(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100. The whole JPEG is held in memory, and the part is always named
        // image.jpg.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return new ByteArrayBody(out.toByteArray(), "image/jpeg", "image.jpg");
    }

    /** A local image path without its file:// scheme. */
    public static String resolveImagePath(String path) {
        return path != null && path.startsWith("file://") ? path.substring("file://".length()) : path;
    }
}
