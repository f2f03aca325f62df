package com.elnoren.mobile.live.event;

/**
 * A chat line of the live room to show as danmaku.
 */
public class AddDanmakuEvent {

    /**
     * A CharSequence, so spans of styled text are kept.
     */
    private final CharSequence content;

    public AddDanmakuEvent(CharSequence content) {
        this.content = content;
    }

    public CharSequence getContent() {
        return content;
    }
}
