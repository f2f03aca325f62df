// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live.replay.pojo;

/**
 * A recorded chat message, at its second of the recording; ordered by time, then arrival.
 */
public class ReplayChatMsg implements Comparable<ReplayChatMsg> {

    private final String userName;
    private final String content;
    private final int time;
    private final int index;

    public ReplayChatMsg(String userName, String content, int time, int index) {
        this.userName = userName;
        this.content = content;
        this.time = time;
        this.index = index;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }

    @Override
    public int compareTo(ReplayChatMsg other) {
        return time != other.time ? Integer.compare(time, other.time) : Integer.compare(index, other.index);
    }
}
