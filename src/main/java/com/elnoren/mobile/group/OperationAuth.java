package com.elnoren.mobile.group;

/**
 * What the user may do with a note, notice or topic and its replies; delete is 1 when the user may
 * delete it.
 */
public class OperationAuth {

    /**
     * An int flag as sent, not a boolean: test delete == 1.
     */
    private int delete;

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }
}
