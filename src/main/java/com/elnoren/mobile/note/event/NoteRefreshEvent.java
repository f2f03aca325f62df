package com.elnoren.mobile.note.event;

/**
 * The commit of a note ended; tag is the note's cid and result the server's answer (a TData).
 */
public class NoteRefreshEvent {
    private String tag;
    /**
     * Declared as Object, so subscribers must cast it to the answer type they expect.
     */
    private Object result;

    public NoteRefreshEvent(String tag, Object result) {
        this.tag = tag;
        this.result = result;
    }

    public String getTag() {
        return tag;
    }

    public Object getResult() {
        return result;
    }
}
