package com.elnoren.mobile.group;

import com.elnoren.mobile.note.NoteBook;

/**
 * One place the user forwarded or saved to recently. targetType 1 is a group, 2 a notebook; json
 * holds the target as stored, group or noteBook the parsed target.
 */
public class ForwardHistory {

    /**
     * Decides which of group and noteBook applies. Read targetType before calling either getter,
     * since the other target may be unset.
     */
    private int targetType;
    private String json;
    private Group group;
    private NoteBook noteBook;

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }
}
