package com.elnoren.mobile.chat;

import java.io.Serializable;

/**
 * The chat credentials of the login JSON's accountInfo.imAccount.
 */
public class ImAccountInfo implements Serializable {

    /**
     * Being Serializable, fields added here must be serializable too.
     */
    private String username;
    private String password;
}
