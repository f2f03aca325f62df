package com.elnoren.mobile.user;

import java.io.Serializable;

/**
 * The unit settings of the login JSON's unitConfigInfo.
 */
public class UnitConfigInfo implements Serializable {

    /** 1 for a private unit. */
    private int unitPrivate;

    /**
     * 0 when the JSON has no unitPrivate, as Gson leaves the int default.
     */
    public int getUnitPrivate() {
        return unitPrivate;
    }
}
