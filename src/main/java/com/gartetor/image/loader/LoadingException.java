package com.gartetor.image.loader;

/**
 * Why an image could not be loaded.
 */
public class LoadingException extends Exception {

    /**
     * message holds the name of the failure type; cause may be null.
     */
    public LoadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
