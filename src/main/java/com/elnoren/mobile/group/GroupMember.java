package com.elnoren.mobile.group;

/**
 * A member of a chat group as the info page shows it; one with no uid is the "add" cell.
 */
public class GroupMember {
    private String uid;
    private String name;
    private String nick;
    private String pic;
    /** 5 for the group owner. */
    private int manager;

    /**
     * Null for the add cell, so test it before using it as a user id.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Compare with 5 to find the owner. A new GroupMember has 0 until setManager is called.
     */
    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }
}
