package com.elnoren.mobile.live;

/**
 * One live's state as the status service returns it: the live's stream and video id and its
 * status code.
 */
public class LiveStatus {

    /**
     * No setters: the fields come only from the parsed answer.
     */
    private String streamName;
    private String vdoid;
    private int status;

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public int getStatus() {
        return status;
    }
}
