package com.elnoren.reader.epub;

/**
 * An event of the page engine's background pagination: type 0 started, 5 progress (data is the
 * percent), 3 finished, 4 style; with the progress the reader shows.
 */
public class DocumentEvent {

    /**
     * Not one of the engine's event types, so isComplete() is false.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_COMPLETE = 3;

    private final int type;
    private final String data;
    /**
     * Not final: it is set apart from type and data.
     */
    private float progress;

    public DocumentEvent(int type, String data) {
        this.type = type;
        this.data = data;
    }

    /** Before any pagination: nothing to wait for. */
    public static DocumentEvent getDefault() {
        DocumentEvent event = new DocumentEvent(TYPE_COMPLETE, null);
        // Progress is on a 0 to 100 scale, so 100 means fully paginated.
        event.progress = 100;
        return event;
    }

    /** Pagination to be redone: no progress yet. */
    public static DocumentEvent empty() {
        // Progress is left at 0.
        return new DocumentEvent(TYPE_NONE, null);
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isComplete() {
        return type == TYPE_COMPLETE;
    }

    @Override
    public String toString() {
        return "DocumentEvent{type=" + type + ", data=" + data + ", progress=" + progress + "}";
    }
}
