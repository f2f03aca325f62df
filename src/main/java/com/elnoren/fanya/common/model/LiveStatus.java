package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * A live lesson's state: livestatus 1 live, 3 ended, 4 replay; ifreview 1 means no replay.
 */
public class LiveStatus implements Serializable {

    /**
     * Only livestatus has a setter, so code can update the state locally; ifreview keeps the value
     * it was built with.
     */
    private int livestatus;
    private int ifreview;

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public int getIfreview() {
        return ifreview;
    }
}
