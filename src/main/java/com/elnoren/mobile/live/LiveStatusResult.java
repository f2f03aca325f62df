package com.elnoren.mobile.live;

import java.util.List;

/**
 * The status service's answer: a message ("success" when it worked) and the statuses.
 */
public class LiveStatusResult {

    /**
     * Anything other than "success" means the request failed.
     */
    private String message;
    private List<LiveStatus> data;

    public String getMessage() {
        return message;
    }

    public List<LiveStatus> getData() {
        return data;
    }
}
