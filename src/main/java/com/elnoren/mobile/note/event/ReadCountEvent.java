package com.elnoren.mobile.note.event;

/**
 * The read count of a topic (type 1, id its topic id) or note (type 2, id its cid) changed.
 */
public class ReadCountEvent {
    private String id;
    private int count;
    /**
     * Tells how to read id: 1 means a topic id, 2 means a note cid.
     */
    private int type;

    public ReadCountEvent(String id, int count, int type) {
        this.id = id;
        this.count = count;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }
}
