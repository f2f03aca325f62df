// Stands in for the chat SDK (Hyphenate/Easemob): thrown when there is no call to act on.
package com.hyphenate.exceptions;

public class EMNoActiveCallException extends HyphenateException {
    public EMNoActiveCallException(String message) {
        super(message);
    }
}
