package com.elnoren.mobile.note.event;

/**
 * Posted on the EventBus when the user shields someone, so lists drop that person's notes.
 */
public class UserShieldEvent {

    private final String uid;
    /**
     * Both ids of the shielded person are carried.
     */
    private final String puid;

    public UserShieldEvent(String uid, String puid) {
        this.uid = uid;
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }
}
