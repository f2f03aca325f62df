package com.elnoren.mobile.clouddisk.bean;

/**
 * The result flag and message every cloud disk reply carries.
 */
public class CloudBaseResponse {
    private boolean result;
    private String msg;

    /**
     * The field starts false, so a reply that lacks the flag counts as a failure.
     */
    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
