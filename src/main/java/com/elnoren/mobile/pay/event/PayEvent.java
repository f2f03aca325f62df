package com.elnoren.mobile.pay.event;

/**
 * Posted on the EventBus when the WeChat app reports the end of a payment. It is only a hint:
 * nothing is granted until the server confirms the payment.
 */
public class PayEvent {

    /** The WeChat app reported ERR_OK. */
    public final boolean success;

    /**
     * success is false for every result other than ERR_OK, including a cancel.
     */
    public PayEvent(boolean success) {
        this.success = success;
    }
}
