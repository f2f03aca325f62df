package com.elnoren.mobile.chat.bean;

/**
 * A group's state: locked (no members are added) and closed (no member quits).
 */
public class ChatGroupConfig {
    private boolean locked;
    private boolean closed;

    /**
     * Both flags are fixed here. A changed group state needs a new instance.
     */
    public ChatGroupConfig(boolean locked, boolean closed) {
        this.locked = locked;
        this.closed = closed;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isClosed() {
        return closed;
    }
}
