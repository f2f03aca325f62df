package com.elnoren.mobile.group;

/**
 * The server's answer to "where is this reply": record is its position in the reply list.
 */
public class ReplyPosition {

    private int record;

    public int getRecord() {
        return record;
    }
}
