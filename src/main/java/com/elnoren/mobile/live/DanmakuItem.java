package com.elnoren.mobile.live;

/**
 * One replayed chat line: its text and the time (ms from the start) it shows as danmaku. A list
 * of these is serialized to JSON for ReplayDanmakuParser to read back.
 */
public class DanmakuItem {

    private String content;
    private long time;

    public String getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        // Any CharSequence is stored as its String, and a null content throws.
        this.content = content.toString();
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
