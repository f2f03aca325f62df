// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live.Exception;

/**
 * An error of the live SDK.
 */
public class DWLiveException extends Exception {

    public DWLiveException(String message) {
        super(message);
    }
}
