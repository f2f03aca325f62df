package com.gartetor.to;

/**
 * A server answer of the form {"result": 1, "msg": ..., "errorMsg": ...} where "msg" carries the
 * payload.
 */
public class TMsg<T> {
    private int result;
    private T msg;
    private String errorMsg;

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
}
