package com.gartetor.util;

/**
 * A request that reached the server but did not succeed (e.g. an HTTP status other than 200).
 */
public class NetworkException extends Exception {

    /**
     * Only the message is kept; there is no status code or cause.
     */
    public NetworkException(String message) {
        super(message);
    }
}
