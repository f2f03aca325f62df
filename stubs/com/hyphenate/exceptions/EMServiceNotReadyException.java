// Stands in for the chat SDK (Hyphenate/Easemob): thrown when the call service is not available.
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {
    public EMServiceNotReadyException(String message) {
        super(message);
    }
}
