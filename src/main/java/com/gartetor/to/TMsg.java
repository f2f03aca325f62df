package com.gartetor.to;

import android.content.Context;

import com.gartetor.util.ActivityUtils;

/**
 * A server answer of the form {"result": 1, "msg": ..., "errorMsg": ...} where "msg" carries the
 * payload.
 */
public class TMsg<T> {
    private int result;
    private T msg;
    private String errorMsg;
    private String mcode;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public T getMsg() {
        return msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /** The md5 digest the server sends with contact data, stored to skip unchanged syncs. */
    public String getMcode() {
        return mcode;
    }

    /**
     * A failed TMsg (result 0) whose errorMsg is the exception's message when there is an
     * exception, else msg.
     */
    public static <T> TMsg<T> generateErrorResult(Context context, Exception e, String msg) {
        // A new TMsg keeps the default result 0, which marks failure; msg stays null.
        TMsg<T> result = new TMsg<T>();
        // With an exception, msg is ignored and getErrorMessage turns the exception into a message
        // for the user.
        result.setErrorMsg(e != null ? ActivityUtils.getErrorMessage(context, e) : msg);
        return result;
    }
}
