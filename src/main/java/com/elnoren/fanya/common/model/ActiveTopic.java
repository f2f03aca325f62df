package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * The topic a lesson activity of type "5" points to: the topic (xzid) and, for a class topic
 * (sfbt 1), its group (htid).
 */
public class ActiveTopic implements Serializable {

    /**
     * No constructor or setter writes these fields, so values arrive only by deserialization;
     * renaming one changes what gets filled in.
     */
    private String xzid;
    private String htid;
    private int type;
    private int sfbt;

    public String getXzid() {
        return xzid;
    }

    public String getHtid() {
        return htid;
    }

    public int getType() {
        return type;
    }

    public int getSfbt() {
        return sfbt;
    }
}
