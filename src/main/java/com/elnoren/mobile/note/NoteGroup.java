package com.elnoren.mobile.note;

/**
 * One choice of the feed's group menu: id is the feed type (1 groups, 3 a friend group, 21 my
 * notes...), groupId the friend group's id for type 3, name the text shown.
 */
public class NoteGroup {
    private int id;
    private String groupId;
    private String name;

    /**
     * All fields are set here and have no setters, so a menu choice never changes.
     */
    public NoteGroup(int id, String groupId, String name) {
        this.id = id;
        this.groupId = groupId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }
}
