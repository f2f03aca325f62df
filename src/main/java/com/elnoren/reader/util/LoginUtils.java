package com.elnoren.reader.util;

import com.elnoren.reader.epub.EpubViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.api.SyncApi;

import java.math.BigDecimal;

import okhttp3.HttpUrl;

/**
 * The signed-in state, network state and display helpers the reader screens share.
 */
public class LoginUtils {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB"};

    /** True when the host app has a user signed in. */
    public static boolean isLoggedIn(Context context) {
        // The context is not used; the result is the same as isLoggedIn().
        return isLoggedIn();
    }

    public static boolean isLoggedIn() {
        // Signed in means a non-empty puid. Null and an empty string both count as signed out.
        return !TextUtils.isEmpty(CReader.get().getUserPuid());
    }

    /** Marks are synced only for a signed-in user with a network. */
    public static boolean canSync(EpubViewModel viewModel) {
        // The view model's application serves as the context.
        return isLoggedIn() && isNetworkAvailable(viewModel.getApplication());
    }

    /** A mark's time as the lists show it, e.g. 2026-12-13 09:05. */
    public static String formatTime(long time) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe. It uses
        // the device locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, reads as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A byte count as text with the given decimals, e.g. 2.35MB. */
    public static String formatSize(long bytes, int scale) {
        double size = bytes;
        int unit = 0;
        // Divides while the size is 1024 or more, up to GB. For example, 2,464,153 bytes is 2406.4
        // KB, then 2.35 MB at scale 2. Anything larger stays in GB.
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Rounds half up. toPlainString keeps exponent notation out of the text.
        return new BigDecimal(size).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + SIZE_UNITS[unit];
    }

    /** An image path from the sync server as a full url; a full url is returned unchanged. */
    public static String buildImageUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A relative path resolves against the base url, and a leading slash replaces the base's
        // whole path. A path that cannot be resolved comes back unchanged.
        HttpUrl url = HttpUrl.parse(SyncApi.getBookFontUrl).resolve(path);
        return url == null ? path : url.toString();
    }
}
