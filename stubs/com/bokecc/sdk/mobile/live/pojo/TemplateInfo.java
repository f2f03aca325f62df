// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live.pojo;

/**
 * TemplateInfo the SDK hands over on login; the stand-in never logs in, so no field is filled.
 */
public class TemplateInfo {
}
