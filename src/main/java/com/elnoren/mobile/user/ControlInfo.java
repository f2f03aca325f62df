package com.elnoren.mobile.user;

import java.io.Serializable;

/**
 * The login JSON's controlinfo: the role the user chose and the one set at first login.
 */
public class ControlInfo implements Serializable {

    /**
     * Gson maps by field name, so these must match the controlinfo keys.
     */
    private int selected;
    private int initializedRole;

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setInitializedRole(int initializedRole) {
        this.initializedRole = initializedRole;
    }
}
