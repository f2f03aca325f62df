package com.elnoren.fanya.common.api;

import static com.elnoren.mobile.ApiUrls.buildUrl;

/**
 * Course screen URLs, on the same host setting as {@link com.elnoren.mobile.ApiUrls}.
 */
public class FanyaUrls {

    /** The classroom screen's cast state. */
    public static String getScreenStateUrl() {
        return buildUrl("course/screenState");
    }
}
