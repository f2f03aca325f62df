package com.elnoren.mobile.chat;

/**
 * A chat group's invite code as the server issues it: the code, the URL of its QR image
 * (code2Url), whether it has expired (expire 1) and when it expires (expireTime, ms).
 */
public class ImInviteCodeInfo {

    private String chatgroupId;
    private String inviteCode;
    private String code2Url;
    /**
     * 1 means expired.
     */
    private int expire;
    /**
     * expireTime is in milliseconds, the same unit as System.currentTimeMillis().
     */
    private long expireTime;

    public String getChatgroupId() {
        return chatgroupId;
    }

    public void setChatgroupId(String chatgroupId) {
        this.chatgroupId = chatgroupId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getCode2Url() {
        return code2Url;
    }

    public int getExpire() {
        return expire;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
