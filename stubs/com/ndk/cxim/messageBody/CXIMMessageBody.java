// Stand-in for the CX IM SDK (com.ndk.cxim) the live chat rooms run on, which can't be had: only
// the members the app calls.
package com.ndk.cxim.messageBody;

/**
 * A part of a message.
 */
public abstract class CXIMMessageBody {
}
