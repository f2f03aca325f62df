package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.resource.InviteUnit;

import java.util.List;

/**
 * The data of the invite-unit answer: the units the user was invited to.
 */
public class InviteCodeData {

    private int hasUnithp;
    private List<InviteUnit> list;

    public int getHasUnithp() {
        return hasUnithp;
    }

    public List<InviteUnit> getList() {
        return list;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setList(List<InviteUnit> list) {
        this.list = list;
    }
}
