package com.elnoren.mobile.notify.bean;

/**
 * The answer to marking a notice read: how many receivers have read it now.
 */
public class NoticeReadResult {

    /**
     * There is no setter, so this is only filled when the server answer is parsed.
     */
    private int count_read;

    public int getCount_read() {
        return count_read;
    }
}
