// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live.pojo;

/**
 * Viewer the SDK hands over on login; the app reads none of its fields.
 */
public class Viewer {
}
