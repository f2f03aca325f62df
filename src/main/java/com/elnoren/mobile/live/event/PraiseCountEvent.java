package com.elnoren.mobile.live.event;

/**
 * The live's like count changed; the text to show.
 */
public class PraiseCountEvent {

    /**
     * Already formatted for display; receivers show it as is.
     */
    private final String count;

    public PraiseCountEvent(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}
