package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * The user of the bound course account.
 */
public class User implements Serializable {

    /**
     * These public fields are the serialized state, so renaming one changes that form.
     */
    public String userId;
    public String puid;
    public String name;
}
