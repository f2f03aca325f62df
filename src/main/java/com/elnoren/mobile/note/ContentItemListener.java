package com.elnoren.mobile.note;

/**
 * Hears what happens to the items of a note's content (text blocks and images) in the note
 * views and editors. Each method does nothing by default; a listener overrides what it needs.
 */
public abstract class ContentItemListener {

    /**
     * The class is abstract, so a listener is always a subclass, but it need override none of
     * these methods.
     */
    public void onTextClick(NoteText text, int position) {
    }

    /**
     * Long-click methods return true when the listener consumed the event; the default false lets
     * it pass on.
     */
    public boolean onTextLongClick(NoteText text, int position) {
        return false;
    }

    /** A text block became empty or stopped being empty. */
    public void onTextEmptyChanged() {
    }

    /** Delete was pressed at the start of a text block; position is the item before it. */
    public void onDeleteAtStart(int position) {
    }

    public void onImageClick(NoteImage image, int position) {
    }

    public boolean onImageLongClick(NoteImage image, int position) {
        return false;
    }

    /** The image's frame (not the picture itself) was tapped. */
    public void onImageItemClick(NoteImage image, int position) {
    }

    public boolean onImageItemLongClick(NoteImage image, int position) {
        return false;
    }

    public void onImageDelete(int position) {
    }

    public void onImagePreview(NoteImage image, int position) {
    }

    public void onItemFocused() {
    }

    public void onContentChanged() {
    }

    /** The whole content view was tapped. */
    public void onItemClick() {
    }

    public boolean onItemLongClick() {
        return false;
    }
}
