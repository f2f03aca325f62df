package com.elnoren.mobile.webapp.jsprotocal;

/**
 * A web page protocol that holds something to release when its page goes away.
 */
public interface ClosableJsProtocol {
    /**
     * Releases what the protocol holds; called when its page goes away.
     */
    void close();
}
