package com.elnoren.mobile.login;

/**
 * EventBus event: the account's certification state changed (certifyStatus, with the page's
 * message).
 */
public class RefreshDataEvent {

    /**
     * No setters: the values stay as posted.
     */
    private int status;
    private String message;

    public RefreshDataEvent(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
