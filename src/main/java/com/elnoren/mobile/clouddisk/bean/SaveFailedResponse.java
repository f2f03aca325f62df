package com.elnoren.mobile.clouddisk.bean;

/**
 * One file the unit cloud refused to save.
 */
public class SaveFailedResponse {
    /**
     * resid identifies the refused file; msg carries the server's reason.
     */
    private String resid;
    private String msg;
}
