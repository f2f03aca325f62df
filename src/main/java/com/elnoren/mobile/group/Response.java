package com.elnoren.mobile.group;

/**
 * A server answer: whether it succeeded, its message, and the data it carried.
 */
public class Response<T> {
    /**
     * A boolean here, unlike TData, where callers compare getResult() with 1.
     */
    private boolean result;
    private String msg;
    private T data;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
