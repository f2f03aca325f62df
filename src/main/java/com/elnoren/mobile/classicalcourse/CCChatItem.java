package com.elnoren.mobile.classicalcourse;

/**
 * A chat line of a CC live or replay: sender, text and its second of the class.
 */
public class CCChatItem {

    private final String name;
    private final String content;
    /**
     * The time is held as text, made with String.valueOf from the SDK message's time.
     */
    private final String time;

    public CCChatItem(String name, String content, String time) {
        this.name = name;
        this.content = content;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    /** Seconds from the start, as text. */
    public String getTime() {
        return time;
    }
}
