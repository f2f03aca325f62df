package com.elnoren.fanya.common.api;

import static com.elnoren.mobile.ApiUrls.buildUrl;

/**
 * Addresses of the web pages the login screen opens, on the same host setting as
 * {@link com.elnoren.mobile.ApiUrls}.
 */
public class WebUrls {

    public static String getFeedbackUrl() {
        // This takes no parameters; the page is opened as is.
        return buildUrl("page/feedback");
    }

    /** Carries a query already, so callers append "&name=value". */
    public static String getForgotPasswordUrl() {
        // from=app already opens the query, so anything added after it must start with "&", not
        // "?".
        return buildUrl("page/forgotPassword", "from", "app");
    }

    public static String getOrgLoginUrl() {
        return buildUrl("page/orgLogin");
    }
}
