package com.elnoren.mobile.live;

/**
 * A live's status from the server: 0 not started, 1 live, 3 interrupted, 4 ended.
 */
public interface PlayerStatusListener {

    /**
     * status is one of the codes above, for the live named by streamName.
     */
    void onStatusChanged(String streamName, int status);
}
