package com.elnoren.mobile.webapp.jsprotocal;

/**
 * State shared by the JS bridge: whether the page about to be shown comes from the server
 * (false for a downloaded subject package opened from local files).
 */
public class JsBridge {

    /**
     * Static, so one flag is shared by every page in the process; starts true.
     */
    public static boolean isRemotePage = true;
}
