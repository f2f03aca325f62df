package com.elnoren.mobile.live.event;

/**
 * The viewer sends this text as danmaku to the live room.
 */
public class SendDanmakuEvent {

    /**
     * Same content type as AddDanmakuEvent, so spans are kept.
     */
    private final CharSequence content;

    public SendDanmakuEvent(CharSequence content) {
        this.content = content;
    }

    public CharSequence getContent() {
        return content;
    }
}
