package com.elnoren.mobile.resource.flower;

/**
 * The flower counts of one contact, as the server returns them for a list of people.
 */
public class FriendFlowerData {

    private String uid;
    private String puid;
    /**
     * The counts of this contact; uid and puid say whose counts they are.
     */
    private UserFlowerData count;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public UserFlowerData getCount() {
        return count;
    }
}
