package com.elnoren.mobile.redpaper;

import java.io.Serializable;

/**
 * What a red packet is attached to, sent to the red-packet page and the attach request (as JSON):
 * the source id (sid) and title (name) of the note, notice or live, its source type (stype, e.g.
 * "5" a notice) and, for a reply, the reply id (sid3) and text (name3).
 */
public class RedPaperParam implements Serializable {

    private String appid;
    private String sid;
    private String name;
    private String stype;
    private String discription;
    /**
     * sid3 and name3 stay null unless the param is for a reply.
     */
    private String sid3;
    private String name3;
    /**
     * Transient, so Java serialization leaves it out; a deserialized param has it null.
     */
    private transient com.elnoren.mobile.live.LiveParams liveInfo;

    /** The live a reward is for. */
    public void setLiveInfo(com.elnoren.mobile.live.LiveParams liveInfo) {
        this.liveInfo = liveInfo;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public void setSid3(String sid3) {
        this.sid3 = sid3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }
}
