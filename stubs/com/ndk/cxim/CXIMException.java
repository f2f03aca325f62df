// Stand-in for the CX IM SDK (com.ndk.cxim) the live chat rooms run on, which can't be had: only
// the members the app calls.
package com.ndk.cxim;

/**
 * An error of the IM.
 */
public class CXIMException extends Exception {

    public CXIMException(String message) {
        super(message);
    }
}
