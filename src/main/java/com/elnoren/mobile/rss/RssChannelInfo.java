package com.elnoren.mobile.rss;

/**
 * An RSS channel: its id, name and cover image.
 */
public class RssChannelInfo {
    /**
     * Gson fills these from channelList entries by name, so field names must match the JSON keys.
     */
    private String uuid;
    private String channel;
    private String imgUrl;

    public String getUuid() {
        return uuid;
    }

    public String getChannel() {
        return channel;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
