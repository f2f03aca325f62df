package com.elnoren.mobile.note.event;

/**
 * The note editor entered (true) or left (false) its edit mode.
 */
public class NoteModeEvent {
    /**
     * true when the editor entered edit mode, false when it left it.
     */
    private boolean editMode;

    public NoteModeEvent(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }
}
