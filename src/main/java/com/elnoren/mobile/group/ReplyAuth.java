package com.elnoren.mobile.group;

/**
 * What the user may do with the replies of a note or topic; each flag is 1 when allowed.
 */
public class ReplyAuth {
    /**
     * Setters only. Each flag is an int that is 1 when allowed, as in OperationAuth.
     */
    private int add;
    private int delete;
    private int update;
    private int topSet;

    public void setAdd(int add) {
        this.add = add;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setTopSet(int topSet) {
        this.topSet = topSet;
    }
}
