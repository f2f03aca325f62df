// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live.pojo;

/**
 * Question of a live room; the stand-in never joins a room, so none is made.
 */
public class Question {
}
