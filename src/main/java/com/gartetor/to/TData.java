package com.gartetor.to;

/**
 * A server answer of the form {"result": 1, "msg": ..., "errorMsg": ..., "data": ...}.
 */
public class TData<T> {
    /**
     * 0 until set, so an answer that was never read counts as a failure; 1 is success.
     */
    private int result;
    private String msg;
    private String errorMsg;
    private T data;
    /**
     * Set by TDataParser before parsing, so it holds the text even when that text is not JSON.
     */
    private String json;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** The whole answer as the server sent it. */
    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
