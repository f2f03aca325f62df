package com.elnoren.mobile.clouddisk.bean;

/**
 * The token reply of the cloud disk server.
 */
public class UserToken {
    /**
     * Null when the reply has no _token.
     */
    private String _token;

    public String get_token() {
        return _token;
    }
}
