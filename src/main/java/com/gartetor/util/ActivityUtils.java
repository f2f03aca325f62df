/*
 * Static helpers shared by screens. The image loaders first call isActivityFinished so that
 * nothing is drawn into a closing screen, and they return quietly in that case. The file helpers
 * report failure as false instead of throwing.
 */
package com.gartetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * Helpers for screens: activity state, soft input, image loading, files and messages.
 */
public class ActivityUtils {

    /** True when the context is an activity that is finishing or destroyed, or is null. */
    public static boolean isActivityFinished(Context context) {
        // A missing context is treated like a closed screen, so callers skip their work.
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        // Any other context, such as the application, counts as alive.
        return false;
    }

    public static boolean isDestroyed(Context context) {
        return isActivityFinished(context);
    }

    public static boolean isFinished(Context context) {
        return isActivityFinished(context);
    }

    public static boolean isFinishing(Context context) {
        return isActivityFinished(context);
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus comes first because the input method only shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reaching this needs the app's own package to be missing, so callers see an empty
            // name rather than an exception.
            return "";
        }
    }

    /** A message for the user that says what went wrong with a request. */
    public static String getErrorMessage(Context context, Throwable e) {
        // SocketTimeoutException and UnknownHostException are both IOException subclasses, so they
        // must be tested first or they would get the general network text.
        if (e instanceof SocketTimeoutException) {
            return "连接超时，请稍后重试";
        }
        if (e instanceof UnknownHostException) {
            return "网络连接不可用，请检查网络";
        }
        if (e instanceof IOException) {
            return "网络连接异常，请稍后重试";
        }
        // Anything else shows its own message, or a fixed fallback text when it has none or e is
        // null.
        return e == null || e.getMessage() == null ? "操作失败，请稍后重试" : e.getMessage();
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, 0, 0, 0, 0);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        // The one placeholder serves both while loading and when the load fails or the url is
        // empty.
        loadImage(context, url, imageView, placeholder, placeholder, 0, 0);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        loadImage(context, url, imageView, placeholder, error, 0, 0);
    }

    /** Loads url into imageView with Glide and the given options (placeholder, size...). */
    public static void loadImage(Context context, String url, ImageView imageView,
                                 com.bumptech.glide.request.RequestOptions options) {
        if (isActivityFinished(context) || imageView == null) {
            return;
        }
        com.bumptech.glide.Glide.with(context).load(url).apply(options).into(imageView);
    }

    /** Loads url into imageView; a 0 res id means none, a 0 size means the view's size. */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder,
                                 int error, int width, int height) {
        if (isActivityFinished(context) || imageView == null) {
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        // Universal Image Loader is set up on first use with its default configuration, built from
        // the application context so no activity is held.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(error)
                .showImageOnFail(error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        final int w = width;
        final int h = height;
        // The wrapper reports the requested size instead of the view's, so the loader decodes the
        // image at that size; for width 120 and height 0, width is 120 and height comes from the
        // view.
        loader.displayImage(url, new ImageViewAware(imageView) {
            @Override
            public int getWidth() {
                return w > 0 ? w : super.getWidth();
            }

            @Override
            public int getHeight() {
                return h > 0 ? h : super.getHeight();
            }
        }, options);
    }

    /** Asks the image server for a copy scaled to width x height (rw, rh) in the given mode. */
    public static String buildImageUrl(String url, int width, int height, int mode) {
        // Only a server's picture is resized; a local path stays a file name.
        if (StringUtils2.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        // A url with no query, ending p.jpg, asked for 200 by 100 in mode 1 becomes
        // p.jpg?rw=200&rh=100&mode=1; with a query already present the parameters are joined with
        // &.
        return url + (url.contains("?") ? "&" : "?") + "rw=" + width + "&rh=" + height + "&mode=" + mode;
    }

    /** The query ?name=value&... to append to a URL, values URL-encoded ("" with no names). */
    public static String buildQuery(String[] names, Object[] values) {
        StringBuilder sb = new StringBuilder();
        // values is read at the same index as names, so it must be at least as long; a null value
        // is sent as the text null.
        for (int i = 0; i < names.length; i++) {
            sb.append(i == 0 ? '?' : '&');
            try {
                // URLEncoder writes a space as +, so names {a, b} with values {1, "x y"} give
                // ?a=1&b=x+y. Names are appended without encoding.
                sb.append(names[i]).append('=').append(URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this only wraps the checked exception.
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }

    /** Copies src to dest, making dest's folder; false on failure. */
    public static boolean copyFile(File src, File dest) {
        if (dest.getParentFile() != null) {
            // The result of mkdirs is ignored; if the folder cannot be made, opening dest fails
            // and the method returns false.
            dest.getParentFile().mkdirs();
        }
        // Both streams are closed by try-with-resources, also when a read or write fails.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            // A missing src ends here too, since FileNotFoundException is an IOException.
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // JPEG at full quality 100 is the default.
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 100);
    }

    /** Writes bitmap to path in the given format; false on failure. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The result is whatever compress reports, so false can also mean the bitmap could not
            // be encoded.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
