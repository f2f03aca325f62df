package com.elnoren.mobile.note;

import java.util.List;

/**
 * One page of a list from the server ("data" of the reply) with the outcome of the request: a
 * success flag and, on failure, the message.
 */
public class TListData<T> {

    /**
     * Defaults to false, so a reply that never gets setResult reads as failed.
     */
    private boolean result;
    private String msg;
    private List<T> list;

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<T> getList() {
        return list;
    }
}
