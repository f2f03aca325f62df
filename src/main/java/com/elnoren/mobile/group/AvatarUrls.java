package com.elnoren.mobile.group;

import android.content.Context;

/**
 * Avatar image addresses on the photo host: a size query picks the scaled copy.
 */
public class AvatarUrls {

    private static final int AVATAR_DP = 48;

    /** The avatar scaled to AVATAR_DP on this screen. */
    public static String getSizedAvatarUrl(Context context, String url) {
        // The cast truncates: density 2.0 gives 96 px, and 2.625 gives 126.
        int px = (int) (AVATAR_DP * context.getResources().getDisplayMetrics().density);
        return getFullAvatarUrl(url) + "?size=" + px;
    }

    /** The avatar at full size: the address without a size query. */
    public static String getFullAvatarUrl(String url) {
        // Drops any existing query so the size is never added twice; url must be non-null.
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }
}
