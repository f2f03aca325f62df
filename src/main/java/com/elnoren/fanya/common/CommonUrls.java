package com.elnoren.fanya.common;

import com.elnoren.mobile.ApiUrls;

/**
 * Base URLs for course web content. A mirror course may bring its own hosts (web, api, passport,
 * upload, image, static); only the web host is read here, as MIRROR_URL. Null drops it, so the
 * host setting applies again.
 */
public class CommonUrls {

    public static final String DEFAULT_URL = ApiUrls.getBaseUrl() + "/";
    /**
     * This is not final, because setDomains replaces it at run time; read it at each use rather
     * than caching it.
     */
    public static String MIRROR_URL = DEFAULT_URL;

    public static void setDomains(String web, String api, String passport, String upload,
            String image, String stat) {
        // Only web is kept. A null web falls back to DEFAULT_URL.
        MIRROR_URL = web == null ? DEFAULT_URL : web;
    }
}
